/*
 * A plain View that hands drawing and size changes to a DrawListener and touches to a
 * TouchHandler, and redraws after each touch event. With a positive aspect ratio, onMeasure
 * shrinks the size the parent offered to the largest rectangle of that ratio that fits inside it.
 */
package com.calmedex.imagelib.decorator.sprite;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws through a DrawListener and hands touches to a touch handler. With an aspect ratio set, it
 * measures to the largest size of that shape inside the space it is given.
 */
public class CanvasSurfaceView extends View {
    public interface DrawListener {
        void draw(Canvas canvas);

        void onSizeChanged(int width, int height);
    }

    public interface TouchHandler {
        boolean onTouchEvent(MotionEvent event);
    }

    private DrawListener drawListener;
    private TouchHandler touchHandler;
    private float aspectRatio;

    public CanvasSurfaceView(Context context) {
        super(context);
    }

    public CanvasSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawListener(DrawListener listener) {
        this.drawListener = listener;
        // A listener set after layout is told the current size at once, since onSizeChanged has
        // already fired for it.
        if (getWidth() > 0 && listener != null) listener.onSizeChanged(getWidth(), getHeight());
    }

    public void setTouchHandler(TouchHandler handler) {
        this.touchHandler = handler;
    }

    /** Width over height; 0 fills the space. */
    public void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        if (aspectRatio > 0 && w > 0 && h > 0) {
            // Example: 1000x500 offered with ratio 1.5 gives 1000 > 750, so the width becomes 750
            // and the height stays 500. With ratio 3, 1000 <= 1500, so the height becomes
            // round(1000/3) = 333.
            if (w > h * aspectRatio) {
                w = Math.round(h * aspectRatio);
            } else {
                h = Math.round(w / aspectRatio);
            }
            setMeasuredDimension(w, h);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (drawListener != null) drawListener.onSizeChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawListener != null) drawListener.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = touchHandler != null && touchHandler.onTouchEvent(event);
        // Redraws after every event, handled or not, so the drawing shows whatever the handler
        // changed.
        invalidate();
        // Falls back to View's own handling when there is no handler or the handler declines.
        return handled || super.onTouchEvent(event);
    }
}
