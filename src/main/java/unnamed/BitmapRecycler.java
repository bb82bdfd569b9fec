package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Version and storage checks, and bitmap recycling.
 */
public class BitmapRecycler {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** View alpha as float (View.setAlpha) came with Honeycomb. */
    public static boolean supportsFloatAlpha() {
        return hasHoneycomb();
    }

    /** DownloadManager.Request.allowScanningByMediaScanner came with Honeycomb. */
    public static boolean supportsMediaScanner() {
        return hasHoneycomb();
    }

    /** Hardware-accelerated views and the APIs the editors switch on came with Honeycomb. */
    public static boolean isSupported() {
        return hasHoneycomb();
    }

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The app's external files dir when storage is mounted, else its internal files dir. */
    public static File getStorageDir(Context context) {
        File dir = hasExternalStorage() ? context.getExternalFilesDir(null) : null;
        if (dir == null) dir = context.getFilesDir();
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
