/*
 * Wraps another drawable and passes drawing, alpha, colour filter and opacity straight to it; only
 * its bounds differ, recomputed on every bounds change of this wrapper.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Draws a drawable scaled to fit the bounds it is given, keeping its aspect ratio, centred. */
public class ScaledDrawable extends Drawable {
    private final Drawable drawable;

    public ScaledDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size (such as -1 for a colour) gives no ratio, so it just
        // fills the bounds.
        if (w <= 0 || h <= 0) {
            drawable.setBounds(bounds);
            return;
        }
        // The smaller ratio wins: a 200x100 image in 100x100 bounds gets scale 0.5, so it is drawn
        // 100x50 at top offset 25.
        float scale = Math.min(bounds.width() / (float) w, bounds.height() / (float) h);
        int dw = Math.round(w * scale), dh = Math.round(h * scale);
        int left = bounds.left + (bounds.width() - dw) / 2, top = bounds.top + (bounds.height() - dh) / 2;
        drawable.setBounds(left, top, left + dw, top + dh);
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }
}
