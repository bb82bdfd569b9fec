package unnamed;

import android.graphics.Bitmap;

/**
 * Stand-in for the Java side of the native beauty engine (libfotobeautyengine, not rebuilt
 * here): a singleton that hands bitmaps between the camera, beauty and makeup screens, and saves
 * the sticker camera's JPEG (the camera stand-in already hands over JPEG bytes; they are written
 * as they are).
 */
public class BeautyEngine {
    /** The makeup screens wait for onFinished (saveBitmap), the sticker camera for onComplete (saveJpeg). */
    public interface BitmapCallback {
        default void onFinished() {
        }

        default void onComplete() {
        }
    }

    private static BeautyEngine instance;
    private Bitmap cameraBitmap, beautyBitmap, resultBitmap, sourceBitmap;

    public static synchronized BeautyEngine getInstance() {
        if (instance == null) {
            instance = new BeautyEngine();
        }
        return instance;
    }

    public Bitmap getCameraBitmap() { return cameraBitmap; }
    public void setCameraBitmap(Bitmap bitmap) { cameraBitmap = bitmap; }
    public Bitmap getBeautyBitmap() { return beautyBitmap; }
    public Bitmap getResultBitmap() { return resultBitmap; }

    /** Keeps the bitmap as the beauty screen's image, then reports. */
    public void saveBitmap(Bitmap bitmap, BitmapCallback callback) {
        beautyBitmap = bitmap;
        if (callback != null) {
            callback.onFinished();
        }
    }

    public void setResultBitmap(Bitmap bitmap, Object p1, boolean p2, Object p3) {
        resultBitmap = bitmap;
    }

    /** Writes the JPEG and reports completion; false when the file can't be written. */
    public boolean saveJpeg(byte[] jpeg, String path, BitmapCallback callback) {
        try {
            java.io.FileOutputStream out = new java.io.FileOutputStream(path);
            out.write(jpeg);
            out.close();
        } catch (java.io.IOException e) {
            return false;
        }
        if (callback != null) callback.onComplete();
        return true;
    }

    private Bitmap compareBitmap;

    /** The beauty screen's photo before its tools. */
    public Bitmap getCompareBitmap() { return compareBitmap; }
    public void setCompareBitmap(Bitmap bitmap) { compareBitmap = bitmap; }

    /** Runs the beauty pass on the bitmap (the face engine has already drawn it) and keeps it. */
    public void process(Bitmap bitmap, BitmapCallback callback) {
        beautyBitmap = bitmap;
        if (callback != null) {
            callback.onFinished();
        }
    }

    /** The photo an editor started from the camera works on. */
    public Bitmap getSourceBitmap() { return sourceBitmap; }

    public void setSourceBitmap(Bitmap bitmap, Object p1, boolean p2, Object p3) {
        sourceBitmap = bitmap;
    }

    public void release() {
        synchronized (BeautyEngine.class) {
            instance = null;
        }
    }
}
