package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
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
        if (mOpacity < 1f && mResultBitmap != null) {
            // the filtered image over the source at the opacity
            Bitmap filtered = mResultBitmap;
            mResultBitmap = mSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            paint.setAlpha(Math.round(255 * Math.max(0f, mOpacity)));
            new Canvas(mResultBitmap).drawBitmap(filtered, 0, 0, paint);
        }
    }

    private static Bitmap copy(Bitmap bitmap) {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    static void send(Handler handler, Bitmap result) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0, result));
        }
    }

    private float mOpacity = 1f;

    /** Opacity of the filtered image over the source; 1 shows the filter alone. */
    public void setOpacity(float opacity) {
        mOpacity = opacity;
        render();
    }
}
