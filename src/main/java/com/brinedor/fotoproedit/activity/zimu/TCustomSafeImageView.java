/*
 * Gives the caption library's grid its icon view. Each frame it looks at the current drawable, and
 * a recycled bitmap ends the draw early so nothing is painted for that frame.
 */
package com.brinedor.fotoproedit.activity.zimu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view that skips drawing a bitmap that has been recycled. */
public class TCustomSafeImageView extends ImageView {

    public TCustomSafeImageView(Context context) {
        super(context);
    }

    public TCustomSafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable d = (BitmapDrawable) getDrawable();
            // A null bitmap does not count as recycled, so it still goes on to ImageView's own
            // drawing.
            if (d.getBitmap() != null && d.getBitmap().isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
