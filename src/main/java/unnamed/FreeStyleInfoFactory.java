package unnamed;

import android.graphics.Color;
import android.graphics.RectF;

import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TPhotoFreeComposeStyleInfo;
import com.calmedex.model.res.TPhotoFreeFrameLayoutInfo;
import com.calmedex.service.material.TComposeFreeStyleManager;

import java.util.List;

/** The defaults of a free collage: the starting background style and layout of a compose type. */
public class FreeStyleInfoFactory {

    /** A plain style: light grey page, white photo borders; the 3:4 page is a little warmer. */
    public static TPhotoFreeComposeStyleInfo create(TComposeFreeStyleManager.FreeComposeType type) {
        TPhotoFreeComposeStyleInfo info = new TPhotoFreeComposeStyleInfo();
        info.setResType(EResType.RES);
        info.backgroundColor = type == TComposeFreeStyleManager.FreeComposeType.COMPOSE_11
                ? Color.rgb(238, 238, 238) : Color.rgb(245, 240, 230);
        info.photoBackgroundColor = Color.WHITE;
        info.margin = new RectF(3, 3, 3, 3);
        info.isRectBoolean = type != TComposeFreeStyleManager.FreeComposeType.COMPOSE_11;
        return info;
    }

    /** The first layout of the type for the photo count; null when there is none. */
    public static TPhotoFreeFrameLayoutInfo createLayoutInfo(TComposeFreeStyleManager.FreeComposeType type, int photoCount) {
        boolean rect = type != TComposeFreeStyleManager.FreeComposeType.COMPOSE_11;
        List<TPhotoFreeFrameLayoutInfo> list = new TComposeFreeStyleManager().getLayoutInfos(photoCount);
        for (TPhotoFreeFrameLayoutInfo info : list) {
            if (info.isRect == rect) {
                return info;
            }
        }
        return null;
    }
}
