/*
 * Loads bitmaps from decrypted secret-album files on a two-thread pool and returns them through
 * LoadCallback on the main looper. Thumbnails are decoded to a small bound and kept in an LRU
 * cache sized in bytes; full-size decodes are never cached. The pending map keeps the last path
 * asked for each view, so the main-thread check drops a late result once that view has asked for
 * something else. Each decode buffers the whole decrypted file, reads its bounds, then picks a
 * power-of-two sample size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decrypts secret-album files off the main thread and hands the bitmap back on it. A view that
 * was asked for another path since gets no stale result.
 */
public class SecretImageLoader {

    public interface LoadCallback {
        void onLoaded(Bitmap bitmap, String path, View view);
    }

    /**
     * Bound on the longest side for thumbnail decodes; decode turns it into a sample size.
     */
    private static final int THUMB_SIZE = 240;
    private static final int FULL_SIZE = 1600;
    private static SecretImageLoader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let an entry go when its view is collected; the value is the latest path requested
     * for that view.
     */
    private final Map<View, String> pending = new WeakHashMap<View, String>();
    /**
     * The 8 MiB budget counts bytes because sizeOf returns each bitmap's byte count.
     */
    private final LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized SecretImageLoader getInstance() {
        if (instance == null) {
            instance = new SecretImageLoader();
        }
        return instance;
    }

    /** thumbnail: decode small and keep in memory; else decode up to screen size. */
    public void loadImage(final String path, final boolean thumbnail, final View view, final LoadCallback callback) {
        // Only thumbnails are looked up, so a full-size request always decodes again.
        Bitmap cached = thumbnail ? thumbs.get(path) : null;
        if (cached != null) {
            // A hit clears any earlier request for this view so its late result is dropped, then
            // calls back at once on the caller's thread.
            pending.remove(view);
            callback.onLoaded(cached, path, view);
            return;
        }
        // Recorded before queuing so the main-thread check below has something to compare against.
        pending.put(view, path);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // decode returns null on any failure, and the callback still gets that null if the
                // view is still waiting for this path.
                final Bitmap bitmap = decode(path, thumbnail ? THUMB_SIZE : FULL_SIZE);
                if (bitmap != null && thumbnail) {
                    thumbs.put(path, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Delivers only if this is still the view's latest request: a view asked
                        // for "a" then "b" never gets "a".
                        if (path.equals(pending.get(view))) {
                            pending.remove(view);
                            callback.onLoaded(bitmap, path, view);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int maxSize) {
        try {
            InputStream in = SecretFileManager.getInstance().openDecrypted(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                // The whole file is buffered because the same bytes are decoded twice, once for
                // bounds and once for pixels.
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The bounds pass only fills outWidth and outHeight and allocates no pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            opts.inSampleSize = 1;
            // The sample doubles while the halved longest side is still at least maxSize. For 4000
            // px and 1600: 2000 passes and 1000 fails, so the sample is 2 (about 2000 px). For
            // 240: the sample stops at 16, giving 250 px.
            while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= maxSize) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception e) {
            return null;
        }
    }
}
