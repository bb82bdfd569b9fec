/*
 * Applies beauty effects to a bitmap in place through native engines, loading the fotobeautyengine
 * library once when the class initialises. Effect 7 runs a one-off FaceEditEngine session, and
 * every other effect, like smoothing, goes to static ImageBeautyEngine calls.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

/**
 * 메이크업/이펙트 합성 엔진을 래핑한다.
 */

public class BeautyFilter2 {
    /**
     * Stays false if loading the library throws, and then smooth does nothing.
     */
    private static boolean nativeLoaded = false;

    static {
        try {
            System.loadLibrary("fotobeautyengine");
            nativeLoaded = true;
        } catch (Throwable e) {
            nativeLoaded = false;
        }
    }

    public static void smooth(Bitmap bitmap, float strength) {
        if (nativeLoaded)
            ImageBeautyEngine.smooth(bitmap, strength);
    }

    public static void applyBeauty(AssetManager assets, Bitmap bitmap, int effect, float strength) {
        // 효과 7 은 FaceEditEngine 으로 처리한다
        if (effect == 7) {
            FaceEditEngine engine = new FaceEditEngine();
            engine.init(assets, bitmap);

            // Only the first face is selected; with no faces the selection is skipped and the edit
            // still runs.
            if (engine.hasFaces())
                engine.selectFace(0);

            engine.setMode(EngineMode.FACE_EDIT, null);
            engine.setParams(1.0f, 0, 0);
            engine.apply(bitmap);
            engine.release();
        } else
            ImageBeautyEngine.applyEffect(bitmap, effect, strength);
    }
}
