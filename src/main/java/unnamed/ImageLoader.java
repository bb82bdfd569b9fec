/*
 * Decodes a bitmap from an http(s) URL or a local file path on a pool of two worker threads shared
 * by all instances, so at most two loads run at once. The listener is called on the main thread
 * only when a bitmap was produced. A failure, a missing file or undecodable data ends silently.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads an icon from a URL or a file off the main thread and hands it back on the main thread. */
public class ImageLoader {
    public interface OnImageLoadedListener {
        void onImageLoaded(Bitmap bitmap, String imagePath);
    }

    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void loadImage(final String path, final OnImageLoadedListener listener) {
        executor.execute(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    // The "http" prefix also matches https; anything else is treated as a file
                    // path. A null path throws inside the try and ends silently.
                    if (path.startsWith("http")) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                        byte[] data = PermissionManager.readAll(connection.getInputStream());
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    } else if (new File(path).exists()) {
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                if (result != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onImageLoaded(result, path);
                        }
                    });
                }
            }
        });
    }
}
