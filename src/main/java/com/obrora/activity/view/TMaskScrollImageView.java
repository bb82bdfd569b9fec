/*
 * Draws up to two layers. The first is backgroundBitmap stretched over the slot; it arrives
 * asynchronously from the filter renderer. The second is centerBitmap cropped by sourceRect.
 * Finger moves accumulate into panX and panY, which clampPan keeps in bounds, and each draw shifts
 * the crop by the pan converted to bitmap pixels. An up event within 10 px of the down is a tap:
 * held over 500 ms it goes to the long-click delegate when one is set, and otherwise to the mask
 * delegate. Every event is first passed to movingDelegate when one is set.
 */
package com.obrora.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.calmedex.ResourceOnlineLibrary.compose.TPhotoMaskInfo;
import com.calmedex.imagerender.ImageGLSurfaceView;
import com.calmedex.view.ImagesMovingView;

/**
 * A photo slot of a poster: the photo fills the slot (centre crop) and the user pans it with a
 * finger; a tap is reported to the mask delegate. A PIP slot shows a blurred copy behind.
 */
public class TMaskScrollImageView extends ImagesMovingView {

    public interface MaskDelegate {
        void MaskInfoScrollViewClicked(TMaskScrollImageView scrollView);
    }

    public interface LongClickDelegate {
        void onLongClicked(TMaskScrollImageView scrollView);
    }

    private final TPhotoMaskInfo maskInfo;
    private Bitmap centerBitmap;
    private Bitmap backgroundBitmap;
    private MaskDelegate maskDelegate;
    private LongClickDelegate longClickDelegate;
    /**
     * Bitmap filtering smooths the scaled drawing.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The pan in view pixels. Positive x moves the crop left, so the photo follows the finger to
     * the right.
     */
    private float panX;
    private float panY;
    /**
     * The ACTION_DOWN position, used to tell a tap from a drag.
     */
    private float downX;
    private float downY;
    /**
     * The previous event's position; each MOVE adds only the change since then.
     */
    private float lastX;
    private float lastY;

    public TMaskScrollImageView(Context context, TPhotoMaskInfo maskInfo, Bitmap bitmap) {
        super(context);
        this.maskInfo = maskInfo;
        this.centerBitmap = bitmap;
        // Makes sure onDraw is called, since all of this view's drawing happens there.
        setWillNotDraw(false);
    }

    public TPhotoMaskInfo getMaskInfo() {
        return maskInfo;
    }

    public Bitmap getCenterBitmap() {
        return centerBitmap;
    }

    public void updateCenterViewImage(Bitmap bitmap) {
        centerBitmap = bitmap;
        invalidate();
    }

    public void setMaskDelegate(MaskDelegate delegate) {
        maskDelegate = delegate;
    }

    public void setLongClickDelegate(LongClickDelegate delegate) {
        longClickDelegate = delegate;
    }

    /** Renders the blurred background of a PIP slot through the filter renderer. */
    public void processBackgroundGaussianCenterView(ImageGLSurfaceView surfaceView, Bitmap bitmap, String filterName, boolean animated) {
        if (surfaceView == null || bitmap == null) {
            return;
        }
        // The Handler is bound to the main looper, so the result is stored and invalidate runs on
        // the UI thread. Only a message whose obj is a Bitmap is used.
        surfaceView.fastProcessImage(bitmap, filterName, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null && msg.obj instanceof Bitmap) {
                    backgroundBitmap = (Bitmap) msg.obj;
                    invalidate();
                }
            }
        });
    }

    /** The part of the photo shown: the centre crop of the slot's aspect, moved by the pan. */
    private Rect sourceRect(int w, int h) {
        int bw = centerBitmap.getWidth();
        int bh = centerBitmap.getHeight();
        // The larger ratio makes the photo cover the whole slot. Example: a 200x100 slot and a
        // 400x400 bitmap give scale max(0.5, 0.25) = 0.5 and a 400x200 crop centred at top 100. A
        // panY of 20 view px then moves the top by 40, to 60.
        float scale = Math.max((float) w / bw, (float) h / bh);
        int cw = Math.round(w / scale);
        int ch = Math.round(h / scale);
        int left = (bw - cw) / 2 - Math.round(panX / scale);
        int top = (bh - ch) / 2 - Math.round(panY / scale);
        // Clamped so the crop never leaves the bitmap.
        left = Math.max(0, Math.min(left, bw - cw));
        top = Math.max(0, Math.min(top, bh - ch));
        return new Rect(left, top, left + cw, top + ch);
    }

    /** Keeps the pan within the part of the photo that lies outside the slot. */
    private void clampPan() {
        int w = getWidth();
        int h = getHeight();
        // Nothing is clamped before layout or without a usable bitmap.
        if (centerBitmap == null || centerBitmap.isRecycled() || w <= 0 || h <= 0) {
            return;
        }
        float scale = Math.max((float) w / centerBitmap.getWidth(), (float) h / centerBitmap.getHeight());
        // The limit is half of the scaled photo's overflow beyond the slot. In the example above,
        // maxX is 0 and maxY is (400 * 0.5 - 100) / 2 = 50, so the vertical pan stays within ±50.
        float maxX = Math.max(0f, (centerBitmap.getWidth() * scale - w) / 2f);
        float maxY = Math.max(0f, (centerBitmap.getHeight() * scale - h) / 2f);
        panX = Math.max(-maxX, Math.min(panX, maxX));
        panY = Math.max(-maxY, Math.min(panY, maxY));
    }

    /** Draws the slot at the canvas origin, at this view's size. */
    public void renderInCanvas(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Nothing is drawn before layout gives the view a size.
        if (w <= 0 || h <= 0) {
            return;
        }
        RectF dst = new RectF(0, 0, w, h);
        // The background is drawn first so that the photo covers it; recycled bitmaps are skipped.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            canvas.drawBitmap(backgroundBitmap, null, dst, paint);
        }
        if (centerBitmap != null && !centerBitmap.isRecycled()) {
            canvas.drawBitmap(centerBitmap, sourceRect(w, h), dst, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderInCanvas(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (movingDelegate != null) {
            movingDelegate.TouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                // Returning true on DOWN is what lets this view receive the MOVE and UP events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                panX += event.getX() - lastX;
                panY += event.getY() - lastY;
                clampPan();
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The threshold compares only the start and end points, so a drag that returns
                // near its start still counts as a tap after panning.
                if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                    // The press length is measured from down to up. Without a long-click delegate,
                    // a long press falls through to the ordinary tap.
                    if (event.getEventTime() - event.getDownTime() > 500 && longClickDelegate != null) {
                        longClickDelegate.onLongClicked(this);
                    } else if (maskDelegate != null) {
                        maskDelegate.MaskInfoScrollViewClicked(this);
                    }
                }
                return true;
            default:
                // Other actions, such as CANCEL, go to the superclass.
                return super.onTouchEvent(event);
        }
    }
}
