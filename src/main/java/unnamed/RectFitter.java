package unnamed;

import android.graphics.Rect;

/** Aspect-fit of a content size into bounds. */
public class RectFitter {

    /** The largest rect of src's aspect that fits in bounds, centred in it. */
    public static Rect fitRect(Rect bounds, Rect src) {
        if (src.width() <= 0 || src.height() <= 0) {
            return new Rect(bounds);
        }
        float scale = Math.min((float) bounds.width() / src.width(), (float) bounds.height() / src.height());
        int w = Math.round(src.width() * scale);
        int h = Math.round(src.height() * scale);
        int left = bounds.left + (bounds.width() - w) / 2;
        int top = bounds.top + (bounds.height() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    public static Rect fit(Rect bounds, Rect src) {
        return fitRect(bounds, src);
    }

    public static Rect fitCenter(Rect bounds, Rect src) {
        return fitRect(bounds, src);
    }
}
