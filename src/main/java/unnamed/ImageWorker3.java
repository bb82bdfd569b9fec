/*
 * Turns keys into bitmaps for ImageViews on a shared pool of threads and hands the results back on
 * the main thread. loadImage tries the memory cache at once on the calling thread. On a miss, a
 * pool task tries the disk cache, then getBitmap, and stores any new bitmap in both layers through
 * addBitmapToCache. mPending records the key each view last asked for, so the main-thread step can
 * drop a result whose view has since been given another key. Caching only happens after
 * addImageCache; without it every request goes to getBitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import com.brinedor.comlib.util.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the main thread, through an ImageCache when one is added.
 * A key is turned into a bitmap by getBitmap (an http(s) URL, a file path or file:// uri, or a
 * resource id), bounded by the size given at construction, and set on the main thread unless the
 * view was given another key meanwhile. Subclasses map their own keys in getKey and getBitmap.
 */
public abstract class ImageWorker3 {
    private static final String TAG = "ImageWorker";
    /**
     * Static, so all worker instances share these three threads, and at most three loads run at
     * once across them.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * Stored as the application context, so a worker held past an activity's lifetime does not
     * keep that activity alive.
     */
    protected final Context mContext;
    protected final int mImageSize;
    private ImageCache mImageCache;
    private ImageCache.ImageCacheParams mCacheParams;
    /**
     * Weak keys let a discarded ImageView be collected while a load for it is still running; the
     * value is the key of the view's latest request.
     */
    private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();
    /**
     * Bound to the main looper so results are set on views from the UI thread, whichever pool
     * thread produced them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ImageWorker3(Context context, int imageSize) {
        mContext = context.getApplicationContext();
        mImageSize = imageSize;
    }

    /**
     * The params object is kept so setCompressFormat can still change it after the cache exists.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mCacheParams = cacheParams;
        mImageCache = ImageCache.getInstance(cacheParams);
    }

    public void init(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        addImageCache(fragmentManager, cacheParams);
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        // Has no effect before addImageCache, because mCacheParams is still null then.
        if (mCacheParams != null) mCacheParams.compressFormat = format;
    }

    public void load(Object data, ImageView imageView) {
        loadImage(data, imageView);
    }

    public void loadImage(final Object data, final ImageView imageView) {
        // A null key or view is ignored silently, with no placeholder change.
        if (data == null || imageView == null) return;
        final String key = getKey(data);
        Bitmap cached = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
        if (cached != null) {
            // Removing the entry stops an older pool task for this view from later overwriting the
            // cached bitmap set here.
            mPending.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        // The key is recorded before the pool task starts, so the task's result can be checked
        // against it. Clearing the view keeps the previous image from showing while the new one
        // loads.
        mPending.put(imageView, key);
        imageView.setImageDrawable(null);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The disk cache is read on the pool thread, not on the caller's thread.
                Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromDiskCache(key);
                if (bitmap == null) {
                    try {
                        bitmap = getBitmap(data);
                    } catch (Exception e) {
                        // Any exception from a subclass's getBitmap is logged and treated as no
                        // bitmap, so one failing key does not stop the pool thread.
                        Log.e(TAG, "cannot load " + key, e);
                    }
                    // Only successful results are cached, so a failed key is tried again on the
                    // next request.
                    if (bitmap != null && mImageCache != null) mImageCache.addBitmapToCache(key, bitmap);
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, if a view asks for A and then for B, A's result arrives
                        // while the view's key is B, so it is dropped and B's result is set later.
                        // When the result is null, the entry is still cleared and the view stays
                        // empty.
                        if (key.equals(mPending.get(imageView))) {
                            mPending.remove(imageView);
                            if (result != null) imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    protected String getKey(Object data) {
        return String.valueOf(data);
    }

    /** Runs on a worker thread. */
    protected Bitmap getBitmap(Object data) {
        // An Integer is taken as a resource id and decoded from the app's resources.
        if (data instanceof Integer) {
            return BitmapConfigHelper.decodeResource(mContext.getResources(), (Integer) data, mImageSize, mImageSize);
        }
        String source = String.valueOf(data);
        if (source.startsWith("http://") || source.startsWith("https://")) {
            byte[] bytes = download(source);
            return bytes == null ? null : BitmapConfigHelper.decodeSampledBitmap(bytes, bytes, mImageSize, mImageSize);
        }
        if (source.startsWith("file://")) source = source.substring("file://".length());
        return BitmapConfigHelper.decodeFile(source, mImageSize, mImageSize);
    }

    private static byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            // Any status other than 200, redirects included, gives null and no bitmap.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + url, e);
            return null;
        } finally {
            // The connection is released whether the read succeeds or fails.
            if (connection != null) connection.disconnect();
        }
    }
}
