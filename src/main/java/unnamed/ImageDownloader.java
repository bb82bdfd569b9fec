/*
 * Reads the whole source into memory, decodes it once, and for a cached request stores the bitmap
 * in a process-wide LruCache keyed by the URL string. A cache hit calls only onBitmapLoaded, at
 * once and on the calling thread. Otherwise a new thread does the work and the main thread
 * receives onDataLoaded and then onBitmapLoaded.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image off the main thread from an http(s) or file URL, or from the app's assets
 * ("asset:///path"); the bytes and the decoded bitmap are handed to the callback on the main
 * thread. With useCache a bitmap loaded before is handed over at once.
 */
public class ImageDownloader {
    public static final String ASSET_PREFIX = "asset:///";
    /**
     * LruCache counts entries by default, so this holds 16 bitmaps whatever their size.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16);

    public interface DownloadCallback {
        void onDataLoaded(byte[] imageData, String imageUri, String msg);

        void onBitmapLoaded(Bitmap bitmap, String imageUri, String msg);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadImage(final String url, final boolean useCache, final DownloadCallback callback) {
        // For a null url the callback is never called.
        if (url == null) return;
        Bitmap cached = useCache ? cache.get(url) : null;
        if (cached != null) {
            callback.onBitmapLoaded(cached, url, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                String msg = null;
                try {
                    InputStream in = url.startsWith(ASSET_PREFIX)
                            ? context.getAssets().open(url.substring(ASSET_PREFIX.length()))
                            : new URL(url).openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        byte[] buffer = new byte[8192];
                        // The loop ends when read returns 0 or -1.
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    } finally {
                        in.close();
                    }
                    data = out.toByteArray();
                } catch (Exception e) {
                    msg = e.toString();
                    Log.e("ImageDownloader", "cannot load " + url, e);
                }
                final byte[] bytes = data;
                final String message = msg;
                // Decoding runs on the worker thread. Undecodable bytes give a null bitmap while
                // the bytes are still delivered; a failed read gives null for both, with msg set.
                final Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                // With useCache false the cache is neither read nor written.
                if (bitmap != null && useCache) cache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDataLoaded(bytes, url, message);
                        callback.onBitmapLoaded(bitmap, url, message);
                    }
                });
            }
        }).start();
    }
}
