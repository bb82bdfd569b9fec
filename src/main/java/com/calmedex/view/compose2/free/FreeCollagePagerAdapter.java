/*
 * Gives PagedItemsAdapter layout thumbnails drawn in code and passes a tapped layout on to an
 * OnItemSelectedListener, if one is set.
 */
package com.calmedex.view.compose2.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.calmedex.model.res.TFrameItemInfo;
import com.calmedex.model.res.TPhotoFreeFrameLayoutInfo;

import java.util.List;

import unnamed.OnItemSelectedListener;

/** Pages of free-collage layouts, each drawn as its photo boxes on its page shape. */
public class FreeCollagePagerAdapter extends PagedItemsAdapter<TPhotoFreeFrameLayoutInfo> {
    private OnItemSelectedListener listener;

    public void setLayoutInfos(List<TPhotoFreeFrameLayoutInfo> infos) {
        setItems(infos);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemTapped(TPhotoFreeFrameLayoutInfo item) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    @Override
    protected Bitmap thumbnail(Context context, TPhotoFreeFrameLayoutInfo item, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The outline matches the layout's shape inside a square thumbnail. A rect layout is 3/4
        // as wide, so at size 168 it is 126 wide and shifted 21 right to centre it.
        float w = item.isRect ? size * 3f / 4 : size, h = size;
        canvas.translate((size - w) / 2, 0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        for (TFrameItemInfo frame : item.frameItems) {
            // Frames are fractions of the page, scaled by the outline's width and height. Each is
            // turned by its own rotation about its centre, as the collage places its photos.
            RectF r = new RectF(frame.frame.left * w, frame.frame.top * h, frame.frame.right * w, frame.frame.bottom * h);
            canvas.save();
            canvas.rotate(frame.rotation, r.centerX(), r.centerY());
            canvas.drawRect(r, paint);
            canvas.restore();
        }
        return bitmap;
    }
}
