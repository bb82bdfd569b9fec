package unnamed;

import android.graphics.Bitmap;

/**
 * Stand-in for the Java side of the native beauty engine (libfotobeautyengine, not rebuilt
 * here): a singleton that hands bitmaps between the camera, beauty and makeup screens.
 */
public class BeautyEngine {
    public interface BitmapCallback {
        void onFinished();
    }

    private static BeautyEngine instance;
    private Bitmap cameraBitmap, beautyBitmap, resultBitmap;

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
}
