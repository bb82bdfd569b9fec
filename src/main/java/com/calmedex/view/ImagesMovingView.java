package com.calmedex.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** A view whose picture the user moves with a finger; touches are also reported to a delegate. */
public class ImagesMovingView extends FrameLayout {

    public interface ImageMovingDelegate {
        void TouchEvent(MotionEvent event);
    }

    protected ImageMovingDelegate movingDelegate;

    public ImagesMovingView(Context context) {
        super(context);
    }

    public void setImageMovingDelegate(ImageMovingDelegate delegate) {
        movingDelegate = delegate;
    }
}
