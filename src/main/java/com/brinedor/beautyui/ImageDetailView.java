package com.brinedor.beautyui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** Magnifier: shows the bitmap around a point at twice the shown scale. */
public class ImageDetailView extends View {
    private Bitmap image;
    private float scale = 1f;
    private int cx, cy;

    public ImageDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        invalidate();
    }

    /** scale is shown size over bitmap size; (x, y) is the bitmap point to magnify. */
    public void updateDetailViewPos(float scale, int x, int y) {
        this.scale = scale;
        cx = x;
        cy = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null || scale <= 0) {
            return;
        }
        int half = Math.max(1, (int) (getWidth() / (4 * scale)));
        Rect src = new Rect(cx - half, cy - half, cx + half, cy + half);
        canvas.drawBitmap(image, src, new Rect(0, 0, getWidth(), getHeight()), null);
    }
}
