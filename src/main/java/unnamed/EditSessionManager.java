package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calmedex.application.CalmedexApplication;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The photo being edited. The editors read the current bitmap, and commit their result, which
 * becomes the current bitmap and is written to the session file off the main thread; the
 * listener then hears on the main thread. The light pen editor reads its source from
 * files/penlighting/penLightSource.jpg, which loadImage and loadSourceImage write.
 */
public class EditSessionManager {
    private static final String TAG = "EditSessionManager";
    private static final int MAX_SIZE = 1280;
    private static EditSessionManager instance;

    /** Editors implement one of the two names. */
    public interface OnProcessCompleteListener {
        default void onProcessComplete() {
        }

        default void onComplete() {
        }
    }

    public interface ImageSavedListener {
        void imageSaved(String path);
    }

    public interface ImageSaveListener {
        void imageSaved(String filePath);
    }

    private Bitmap currentBitmap;
    private File editedFile;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    public static synchronized EditSessionManager getInstance() {
        if (instance == null) instance = new EditSessionManager();
        return instance;
    }

    private static Context context() {
        return CalmedexApplication.appContext;
    }

    /** The file that the committed photo is written to. */
    public File getOutputFile() {
        return new File(context().getFilesDir(), "editsession/current.jpg");
    }

    public File getTempFile() {
        return getOutputFile();
    }

    private static File lightPenSource(Context ctx) {
        return new File(ctx.getFilesDir(), "penlighting/penLightSource.jpg");
    }

    /** Decodes the uri as the current photo and writes it as the light pen source; null if it is no image. */
    public Bitmap loadImage(Context ctx, Uri uri) throws IOException {
        Bitmap bitmap = BatchImageProcessor.decode(ctx, uri, MAX_SIZE);
        if (bitmap == null) return null;
        synchronized (this) {
            currentBitmap = bitmap;
            editedFile = null;
        }
        BitmapFileSaver.write(lightPenSource(ctx), bitmap);
        return bitmap;
    }

    /** Writes the current photo as the light pen source; null when there is none. */
    public File loadSourceImage(Context ctx) throws IOException {
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap == null || bitmap.isRecycled()) return null;
        File file = lightPenSource(ctx);
        BitmapFileSaver.write(file, bitmap);
        return file;
    }

    public synchronized Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public Bitmap getSourceBitmap() {
        return getCurrentBitmap();
    }

    public Bitmap getEditBitmap() {
        return getCurrentBitmap();
    }

    public Bitmap getEditedBitmap() {
        return getCurrentBitmap();
    }

    public Bitmap getProcessBitmap() {
        return getCurrentBitmap();
    }

    public Bitmap getDefaultBitmap() {
        return getCurrentBitmap();
    }

    /** An editor that wrote its result itself hands over the file; it becomes the current photo. */
    public void setEditedImagePath(String path) {
        Bitmap bitmap = BitmapConfigHelper.decodeFile(path, 0, 0);
        synchronized (this) {
            editedFile = new File(path);
            if (bitmap != null) currentBitmap = bitmap;
        }
    }

    public synchronized File getEditedImageFile() {
        return editedFile != null ? editedFile : getOutputFile();
    }

    public synchronized void reset() {
        currentBitmap = null;
        editedFile = null;
        if (context() != null) getOutputFile().delete();
    }

    /** Makes the bitmap the current photo, writes it, then reports the path (null if unwritten). */
    private void store(final Bitmap bitmap, final PathListener done) {
        synchronized (this) {
            currentBitmap = bitmap;
            editedFile = null;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    File file = getOutputFile();
                    BitmapFileSaver.write(file, bitmap);
                    path = file.getAbsolutePath();
                } catch (IOException e) {
                    Log.e(TAG, "cannot write the session photo", e);
                }
                final String saved = path;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        done.saved(saved);
                    }
                });
            }
        });
    }

    private synchronized void recycleCurrentUnless(Bitmap keep) {
        if (currentBitmap != null && currentBitmap != keep) {
            final Bitmap old = currentBitmap;
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    old.recycle();
                }
            });
        }
        currentBitmap = null;
    }

    private interface PathListener {
        void saved(String path);
    }

    public void commit(final OnProcessCompleteListener listener, Bitmap bitmap, Context ctx) {
        store(bitmap, new PathListener() {
            @Override
            public void saved(String path) {
                if (listener != null) {
                    listener.onProcessComplete();
                    listener.onComplete();
                }
            }
        });
    }

    public void processBitmap(OnProcessCompleteListener listener, Bitmap bitmap, Context ctx) {
        commit(listener, bitmap, ctx);
    }

    public void updateCurrentBitmap(OnProcessCompleteListener listener, Bitmap bitmap, Context ctx) {
        commit(listener, bitmap, ctx);
    }

    public void saveResult(OnProcessCompleteListener listener, Bitmap bitmap, Context ctx) {
        commit(listener, bitmap, ctx);
    }

    public void saveEditedBitmap(OnProcessCompleteListener listener, Bitmap bitmap, Context ctx) {
        commit(listener, bitmap, ctx);
    }

    public void saveEditBitmap(OnProcessCompleteListener listener, Bitmap bitmap, Context ctx) {
        commit(listener, bitmap, ctx);
    }

    public void saveImage(OnProcessCompleteListener listener, Bitmap bitmap, Context ctx) {
        commit(listener, bitmap, ctx);
    }

    public void save(OnProcessCompleteListener listener, Bitmap bitmap, Context ctx) {
        commit(listener, bitmap, ctx);
    }

    public void saveImage(Bitmap bitmap, final ImageSavedListener listener) {
        saveImage(bitmap, listener, false);
    }

    /** With recycleOld, the photo that the session held before (if another one) is recycled. */
    public void saveImage(Bitmap bitmap, final ImageSavedListener listener, boolean recycleOld) {
        if (recycleOld) recycleCurrentUnless(bitmap);
        store(bitmap, new PathListener() {
            @Override
            public void saved(String path) {
                if (listener != null) listener.imageSaved(path);
            }
        });
    }

    public void saveBitmap(Bitmap bitmap, final ImageSaveListener listener, boolean recycleOld) {
        if (recycleOld) recycleCurrentUnless(bitmap);
        store(bitmap, new PathListener() {
            @Override
            public void saved(String path) {
                if (listener != null) listener.imageSaved(path);
            }
        });
    }
}
