package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.calmedex.piprender.renderengine.filters.ImageFilterFactory;

/**
 * Renderer behind ImageGLSurfaceView: keeps the source bitmap and the current filter, and the
 * filtered image that the view shows. Results are handed out as new bitmaps in msg.obj.
 */
public class ImageRender {
    private final Context mContext;
    private Bitmap mSourceBitmap;
    private Bitmap mResultBitmap;
    private String mFilterName;

    public ImageRender(Context context) {
        mContext = context;
    }

    public Bitmap getSourceBitmap() {
        return mSourceBitmap;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        mSourceBitmap = bitmap;
        render();
    }

    public String getFilterName() {
        return mFilterName;
    }

    public void setFilterName(String filterName) {
        mFilterName = filterName;
        render();
    }

    /** The filtered source as shown; null before a source is set. */
    public Bitmap getResultBitmap() {
        return mResultBitmap;
    }

    public Bitmap processImage(Bitmap bitmap, String filterName) {
        return ImageFilterFactory.processImage(mContext, bitmap, filterName);
    }

    public void requestResultBitmap(Handler handler) {
        send(handler, copy(mResultBitmap));
    }

    public void requestSnapshot(Handler handler) {
        send(handler, copy(mResultBitmap));
    }

    public void release() {
        mSourceBitmap = null;
        mResultBitmap = null;
    }

    private void render() {
        // The source may be recycled by its owner; the view then shows nothing until a new one.
        mResultBitmap = ImageFilterFactory.processImage(mContext, mSourceBitmap, mFilterName);
        if (mResultBitmap != null && mOpacity < 1f) {
            mResultBitmap = mix(mSourceBitmap, mResultBitmap, mOpacity);
        }
    }

    private float mOpacity = 1f;

    /** How much of the filter shows over the source, 0..1. */
    public void setOpacity(float opacity) {
        mOpacity = Math.max(0f, Math.min(1f, opacity));
        render();
    }

    /** src + (filtered - src) * opacity, per channel. */
    private static Bitmap mix(Bitmap src, Bitmap filtered, float opacity) {
        int w = src.getWidth(), h = src.getHeight();
        int[] a = new int[w * h];
        int[] b = new int[w * h];
        src.getPixels(a, 0, w, 0, 0, w, h);
        filtered.getPixels(b, 0, w, 0, 0, w, h);
        for (int i = 0; i < a.length; i++) {
            int out = b[i] & 0xff000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                int ca = (a[i] >> shift) & 0xff, cb = (b[i] >> shift) & 0xff;
                out |= Math.round(ca + (cb - ca) * opacity) << shift;
            }
            b[i] = out;
        }
        filtered.setPixels(b, 0, w, 0, 0, w, h);
        return filtered;
    }

    private static Bitmap copy(Bitmap bitmap) {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    static void send(Handler handler, Bitmap result) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0, result));
        }
    }
}
