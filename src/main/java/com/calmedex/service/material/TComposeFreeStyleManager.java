package com.calmedex.service.material;

import com.calmedex.model.res.TFrameItemInfo;
import com.calmedex.model.res.TPhotoFreeFrameLayoutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The free-collage layouts for a photo count: three on a square page (scattered, grid, cascade)
 * and two on a 3:4 page (scattered, grid). Each layout's resId is its place in the list, so a
 * layout made again for the same count is found in the list by its id.
 */
public class TComposeFreeStyleManager {

    public enum FreeComposeType {
        COMPOSE_11,
        COMPOSE_43
    }

    public List<TPhotoFreeFrameLayoutInfo> getLayoutInfos(int photoCount) {
        List<TPhotoFreeFrameLayoutInfo> list = new ArrayList<TPhotoFreeFrameLayoutInfo>();
        if (photoCount <= 0) {
            return list;
        }
        list.add(grid(photoCount, false, 8));
        list.add(grid(photoCount, false, 0));
        list.add(cascade(photoCount));
        list.add(grid(photoCount, true, 8));
        list.add(grid(photoCount, true, 0));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).resId = i + 1;
        }
        return list;
    }

    /** Photos in rows and columns; with an angle they are a little larger and turned in turn. */
    private static TPhotoFreeFrameLayoutInfo grid(int count, boolean isRect, float angle) {
        TPhotoFreeFrameLayoutInfo info = new TPhotoFreeFrameLayoutInfo();
        info.isRect = isRect;
        int cols = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + cols - 1) / cols;
        float w = 1.0f / cols, h = 1.0f / rows;
        float scale = angle == 0 ? 0.9f : 1.05f;
        for (int i = 0; i < count; i++) {
            int r = i / cols;
            // the last row is centred when it is not full
            int inRow = r == rows - 1 ? count - r * cols : cols;
            float cx = (1.0f - inRow * w) / 2 + (i % cols + 0.5f) * w;
            float cy = (r + 0.5f) * h;
            float hw = w * scale / 2, hh = h * scale / 2;
            info.frameItems.add(new TFrameItemInfo(cx - hw, cy - hh, cx + hw, cy + hh, i % 2 == 0 ? -angle : angle));
        }
        return info;
    }

    /** Photos of half the page's size from the top left to the bottom right. */
    private static TPhotoFreeFrameLayoutInfo cascade(int count) {
        TPhotoFreeFrameLayoutInfo info = new TPhotoFreeFrameLayoutInfo();
        float size = 0.5f;
        float step = count > 1 ? (1.0f - size - 0.1f) / (count - 1) : 0;
        for (int i = 0; i < count; i++) {
            float l = 0.05f + i * step;
            info.frameItems.add(new TFrameItemInfo(l, l, l + size, l + size, i % 2 == 0 ? 5 : -5));
        }
        return info;
    }
}
