package jp.co.cyberagent.android.gpuimage.camera.export;

// Stand-in for the GPUImage fork's beauty camera view (native GL, not rebuilt here). The look
// gallery only builds one to probe for GPU camera support, which this answers yes.

import android.content.Context;

public class BeautyCameraGLSurfaceView extends CameraGLSurfaceView {
    public BeautyCameraGLSurfaceView(Context context) {
        super(context);
    }
}
