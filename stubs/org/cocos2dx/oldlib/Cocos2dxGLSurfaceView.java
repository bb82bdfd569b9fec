/*
 * Stand-in for the cocos2d-x (old) engine's GL view. No GL renders here: it shows the picture the
 * engine side hands it, queues the engine's events on the main thread, and drops touches once
 * they are cancelled.
 */
package org.cocos2dx.oldlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

public class Cocos2dxGLSurfaceView extends ImageView {
    private static Cocos2dxGLSurfaceView instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cancelTouch = false;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    public void setCancelTouch(boolean cancel) {
        cancelTouch = cancel;
    }

    public void queueEvent(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !cancelTouch;
    }
}
