/*
 * Beautifies face regions in a raw pixel buffer through a FaceBeautyEngine created at
 * construction, and only when the native library loaded.
 */
package unnamed;

import android.content.res.AssetManager;

import java.nio.ByteBuffer;

/**
 * 얼굴 부분 보정 처리기 (FaceRegionList 기반).
 */

public class FaceBeautifier {
    private static boolean nativeLoaded = false;

    static {
        try {
            System.loadLibrary("fotobeautyengine");
            nativeLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            nativeLoaded = false;
        }
    }

    private FaceBeautyEngine engine;

    public FaceBeautifier() {
        if (nativeLoaded) engine = new FaceBeautyEngine();
    }

    /**
     * Passes fixed settings true, 6.0 and 0.1 along with the buffer, its width and height and the
     * face list; without the library the call does nothing.
     */
    public void process(AssetManager assets, ByteBuffer buffer, int width, int height, FaceRegionList faces) {
        if (nativeLoaded)
            engine.process(assets, buffer, width, height, faces, true, 6.0f, 0.1f);
    }
}
