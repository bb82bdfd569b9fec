package unnamed;

import android.graphics.Rect;

/**
 * Fits a content size into a frame.
 */
public class RectFitter {

    /** The largest rect with the aspect ratio of content that fits in bound, centred in it. */
    public static Rect fit(Rect bound, Rect content) {
        if (content.width() <= 0 || content.height() <= 0) {
            return new Rect(bound);
        }
        float scale = Math.min(bound.width() / (float) content.width(), bound.height() / (float) content.height());
        int w = Math.round(content.width() * scale);
        int h = Math.round(content.height() * scale);
        int left = bound.left + (bound.width() - w) / 2;
        int top = bound.top + (bound.height() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    public static Rect fitRect(Rect bound, Rect content) {
        return fit(bound, content);
    }

    public static Rect fitCenter(Rect bound, Rect content) {
        return fit(bound, content);
    }
}
