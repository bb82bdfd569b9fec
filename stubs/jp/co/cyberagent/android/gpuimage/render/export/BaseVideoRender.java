package jp.co.cyberagent.android.gpuimage.render.export;

// Stand-in for the GPUImage fork's sticker renderer (GL), which can't be had here. It only holds
// the encoder that the fragment attaches and hands out a texture id of 0.
// VideoStickerGLSurfaceView hands the attached encoder its frames.

public class BaseVideoRender {
    public enum Face_Effect_Mode {
        Mode_None, Mode_Sticker
    }

    /**
     * What the stand-in hands each preview frame to while an encoder is attached. The fork's
     * renderer draws into the encoder's input surface with its EGL context instead.
     */
    public interface FrameSink {
        void onFrame(android.graphics.Bitmap frame);
    }

    /** The attached video encoder (a VideoEncodeRunnable), or null. */
    public Object X;

    /** The output texture id; the stand-in has no GL texture. */
    public int k() {
        return 0;
    }
}
