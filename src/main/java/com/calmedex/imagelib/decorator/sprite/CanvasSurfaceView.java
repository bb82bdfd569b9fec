package com.calmedex.imagelib.decorator.sprite;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Draws through a DrawListener and hands touches to a touch handler. */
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

    public CanvasSurfaceView(Context context) {
        super(context);
    }

    public CanvasSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawListener(DrawListener listener) {
        this.drawListener = listener;
        if (getWidth() > 0 && listener != null) listener.onSizeChanged(getWidth(), getHeight());
    }

    public void setTouchHandler(TouchHandler handler) {
        this.touchHandler = handler;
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
        invalidate();
        return handled || super.onTouchEvent(event);
    }
}
