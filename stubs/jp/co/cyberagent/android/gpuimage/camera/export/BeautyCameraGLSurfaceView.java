package jp.co.cyberagent.android.gpuimage.camera.export;

// Stand-in for the GPUImage fork's beauty camera view (native GL, not rebuilt here). The home
// screen only constructs it to probe for GPU support; constructing the stand-in succeeds.

import android.content.Context;
import android.util.AttributeSet;

public class BeautyCameraGLSurfaceView extends CameraGLSurfaceView {
    public BeautyCameraGLSurfaceView(Context context) {
        super(context);
    }

    public BeautyCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
