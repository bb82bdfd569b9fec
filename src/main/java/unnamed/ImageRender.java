package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;

import com.calmedex.piprender.renderengine.filters.ImageFilterFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Renderer behind ImageGLSurfaceView: keeps the source bitmap and the current filter, and the
 * filtered image that the view shows. Results are handed out as new bitmaps in msg.obj.
 */
public class ImageRender {
    private final Context mContext;
    private Bitmap mSourceBitmap;
    private Bitmap mResultBitmap;
    private String mFilterName;
    /** The BitmapCache key the shown image is kept under, for the view's BackgroundRenderer. */
    private final String mResultKey = "imagerender_" + System.identityHashCode(this);
    /** One thread, like the GL thread: requests run in the order they were made. */
    private final ExecutorService mThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageRender");
            thread.setDaemon(true);
            return thread;
        }
    });

    public ImageRender(Context context) {
        mContext = context;
    }

    public String getResultKey() {
        return mResultKey;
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

    public void queueEvent(Runnable event) {
        mThread.execute(event);
    }

    public Bitmap processImage(Bitmap bitmap, String filterName) {
        return ImageFilterFactory.processImage(mContext, bitmap, filterName);
    }

    public void requestResultBitmap(final Handler handler) {
        final Bitmap shown = mResultBitmap;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                send(handler, copy(shown));
            }
        });
    }

    public void requestSnapshot(Handler handler) {
        requestResultBitmap(handler);
    }

    public void release() {
        mSourceBitmap = null;
        mResultBitmap = null;
        BitmapCache.getInstance().put(mResultKey, null);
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
        BitmapCache.getInstance().put(mResultKey, mResultBitmap);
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
