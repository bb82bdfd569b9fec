/*
 * Resolves a save folder from a stored preference, or else the shared Pictures folder, and writes
 * bitmaps there through BitmapFileSaver under a new file name. It can also ask the platform media
 * scanner to index a saved path. All save aliases lead to saveBitmap(Bitmap) and all scan aliases
 * lead to scanFile, so changing those two changes every caller. The asynchronous saveBitmap does
 * the write on a new thread and posts the outcome to the main looper. getSavePath and setSavePath
 * share the preference key SAVE_PATH_KEY.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Saves finished photos as JPEG under the save path and hands them to the media scanner.
 */
public class FileSaver {
    private static final String TAG = "FileSaver";
    public static final String SAVE_FOLDER = "Calmedex";

    public interface SaveCallback {
        void onSaved(boolean success, String path);
    }

    /** The folder chosen in the settings, else Pictures/Calmedex on the shared storage. */
    public static String getSavePath() {
        // If the application context is not yet set, the preference is skipped; a missing stored
        // value also falls through to the default folder.
        String chosen = com.calmedex.application.CalmedexApplication.appContext == null ? null
                : PreferenceHelper.getString(SAVE_PATH_KEY, com.calmedex.application.CalmedexApplication.appContext, null);
        if (chosen != null) {
            return chosen;
        }
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                SAVE_FOLDER).getAbsolutePath();
    }

    /** The file written, or null when it could not be written. */
    public static File saveBitmap(Bitmap bitmap) {
        File file = new File(getSavePath(), BitmapFileSaver.newFileName());
        try {
            BitmapFileSaver.write(file, bitmap);
            return file;
        } catch (IOException e) {
            Log.e(TAG, "save failed", e);
            return null;
        }
    }

    public static File saveBitmapToFile(Bitmap bitmap) {
        return saveBitmap(bitmap);
    }

    public static File saveTempImage(Bitmap bitmap) {
        return saveBitmap(bitmap);
    }

    public static File saveToTempFile(Bitmap bitmap) {
        return saveBitmap(bitmap);
    }

    /** Saves off the calling thread and reports on the main thread. */
    public static void saveBitmap(final Bitmap bitmap, Activity activity, final SaveCallback callback) {
        // The handler is bound to the main looper whatever thread calls this, so the callback
        // always runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = saveBitmap(bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success means a file came back; on failure the path passed is null.
                        if (callback != null) callback.onSaved(file != null, file == null ? null : file.getAbsolutePath());
                    }
                });
            }
        }).start();
    }

    public static void scanFile(String path, Context context) {
        // A null path or context is ignored. The application context is passed so the scan holds
        // no reference to the calling screen, and null MIME types let the scanner judge the type
        // from the file extension.
        if (path == null || context == null) return;
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public static void notifyMediaScanner(String path, Context context) {
        scanFile(path, context);
    }

    public static void addToGallery(String path, Context context) {
        scanFile(path, context);
    }

    public static void registerSavedFile(String path, Context context) {
        scanFile(path, context);
    }

    public static void refreshGallery(String path, Context context) {
        scanFile(path, context);
    }

    public static void scanMediaFile(String path, Context context) {
        scanFile(path, context);
    }

    /**
     * Preference key under which setSavePath stores the folder that getSavePath reads back.
     */
    static final String SAVE_PATH_KEY = "save_path";

    /** Makes the folder the save path (FileSystemActivity). */
    public static void setSavePath(String path) {
        PreferenceHelper.putString(SAVE_PATH_KEY, com.calmedex.application.CalmedexApplication.appContext, path);
    }
}
