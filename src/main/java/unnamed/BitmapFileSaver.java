/*
 * save resolves the target, writes the JPEG, and records the absolute path on the singleton under
 * its lock; release clears that record. saveToFile, saveBitmap and saveImage go straight to save.
 * targetFile uses the final name to decide between file and directory, and newFileName builds
 * names from the local time to the millisecond.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes bitmaps as JPEG into a directory (a new time-stamped file) or to a given file path
 * (a target whose name has an extension), and returns the path written.
 */
public class BitmapFileSaver {
    private static BitmapFileSaver instance;
    private String lastSavedPath;

    public static synchronized BitmapFileSaver getInstance() {
        if (instance == null) instance = new BitmapFileSaver();
        return instance;
    }

    /** Forgets the last file written. */
    public synchronized void release() {
        lastSavedPath = null;
    }

    public static String save(String target, Bitmap bitmap) throws IOException {
        File file = targetFile(target);
        write(file, bitmap);
        synchronized (getInstance()) {
            getInstance().lastSavedPath = file.getAbsolutePath();
        }
        return file.getAbsolutePath();
    }

    public static String saveToFile(String target, Bitmap bitmap) throws IOException {
        return save(target, bitmap);
    }

    public static String saveBitmap(String target, Bitmap bitmap) throws IOException {
        return save(target, bitmap);
    }

    public static String saveImage(String target, Bitmap bitmap) throws IOException {
        return save(target, bitmap);
    }

    static File targetFile(String target) {
        File file = new File(target);
        // lastIndexOf must be above 0, so a name starting with a dot counts as a directory:
        // "out/pic.jpg" is used as is, while "out/pics" gets a generated file inside it.
        if (file.getName().lastIndexOf('.') > 0) return file;
        return new File(file, newFileName());
    }

    static String newFileName() {
        // Locale.US keeps the digits ASCII whatever the device locale.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }

    /** Writes the bitmap as JPEG (quality 95), creating the parent directories. */
    static void write(File file, Bitmap bitmap) throws IOException {
        if (bitmap == null || bitmap.isRecycled()) throw new IOException("no bitmap to save");
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        OutputStream out = new FileOutputStream(file);
        try {
            // A false from compress becomes an exception, and the stream is closed in every case.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) throw new IOException("compress failed");
        } finally {
            out.close();
        }
    }
}
