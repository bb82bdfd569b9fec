package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.FaceDetector;

/**
 * Stand-in for the Java side of the native face engine (libfotobeautyengine, not rebuilt here).
 * Faces are looked for with Android's FaceDetector; where it can't run (as on the JVM) none is
 * found. FACE_EDIT applies a skin smoothing on the CPU to the bitmap given to apply.
 */
public class FaceEditEngine {
    private int faceCount;
    private EngineMode mode;
    private float strength = 1f;

    public void init(AssetManager assets, Bitmap bitmap) {
        faceCount = detectFaces(bitmap);
    }

    public boolean hasFace() {
        return faceCount > 0;
    }

    public boolean hasFaces() {
        return hasFace();
    }

    public void selectFace(int index) {
    }

    public void setMode(EngineMode mode, Object param) {
        this.mode = mode;
    }

    public void setParams(float strength, int p1, int p2) {
        this.strength = strength;
    }

    public void apply(Bitmap bitmap) {
        if (mode == EngineMode.FACE_EDIT) {
            ImageBeautyEngine.smooth(bitmap, 0.5f * strength);
        }
    }

    public void release() {
        faceCount = 0;
    }

    private static int detectFaces(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() < 2) {
            return 0;
        }
        try {
            // FaceDetector takes an RGB_565 bitmap of even width
            Bitmap rgb = Bitmap.createBitmap(bitmap.getWidth() & ~1, bitmap.getHeight(), Bitmap.Config.RGB_565);
            new Canvas(rgb).drawBitmap(bitmap, 0, 0, null);
            FaceDetector.Face[] faces = new FaceDetector.Face[4];
            return new FaceDetector(rgb.getWidth(), rgb.getHeight(), faces.length).findFaces(rgb, faces);
        } catch (Throwable t) {
            return 0;
        }
    }
}
