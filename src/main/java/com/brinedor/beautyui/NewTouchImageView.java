/*
 * Fits a bitmap into the view and lets a host pan and pinch-zoom it by passing raw touch events to
 * setViewTouchEvent. A single matrix maps bitmap pixels to view pixels; getImagePt and
 * getDisplaySize read it back. resetImage rebuilds that matrix as a centred fit on every size
 * change and on a new bitmap, except that after setUseMatrix a bitmap of the same dimensions keeps
 * the current pan and zoom. Until the view has a non-zero size, the previous matrix is applied
 * unchanged.
 */
package com.brinedor.beautyui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brinedor.homewall.Size;

import unnamed.FacePointHolder;

/**
 * Image view that fits its bitmap and pans or pinch-zooms it by the touch events its host hands
 * on (setViewTouchEvent); it maps view points back to bitmap pixels.
 */
public class NewTouchImageView extends ImageView {
    public enum TouchState { DRAG, ZOOM }

    private final Matrix matrix = new Matrix();
    private boolean useMatrix;
    private TouchState state;
    private final PointF last = new PointF();
    private float lastSpan;

    public NewTouchImageView(Context context) {
        this(context, null);
    }

    public NewTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The old drawable is measured before super replaces it; a null on either side counts as a
        // size change, so a fresh fit follows.
        boolean sameSize = getDrawable() != null && bm != null
                && getDrawable().getIntrinsicWidth() == bm.getWidth() && getDrawable().getIntrinsicHeight() == bm.getHeight();
        super.setImageBitmap(bm);
        if (!useMatrix || !sameSize) {
            resetImage();
        }
    }

    /** Shows the makeup result, keeping the zoom. */
    public void setMakeUpBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (!useMatrix) {
            resetImage();
        }
    }

    /** From now on, the zoom set by touches is kept across bitmaps. */
    public void setUseMatrix() {
        useMatrix = true;
        resetImage();
    }

    /** Fits the bitmap to the view, centred. */
    public void resetImage() {
        // Without a drawable or a size there is nothing to fit; onSizeChanged calls back here once
        // the view has been laid out.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            setImageMatrix(matrix);
            return;
        }
        RectF src = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        // CENTER keeps the aspect ratio: a 2000x1000 bitmap in a 500x500 view scales by 0.25 to
        // 500x250, then shifts down (500-250)/2 = 125 pixels.
        matrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetImage();
    }

    /** Zooms so the rect (bitmap pixels) fills the view. */
    public void MatrixToRect(RectF rect) {
        if (getWidth() == 0 || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        RectF padded = new RectF(rect);
        // A negative inset grows the rect by its own width and height on each side, so it ends up
        // in the middle third of the view: a 100x100 rect becomes 300x300 around the same centre.
        padded.inset(-rect.width(), -rect.height());
        matrix.setRectToRect(padded, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    /** The bitmap pixel under a view point. */
    public FacePointHolder getImagePt(Point viewPoint) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] pt = {viewPoint.x, viewPoint.y};
        inverse.mapPoints(pt);
        FacePointHolder holder = new FacePointHolder();
        holder.setX(pt[0]);
        holder.setY(pt[1]);
        return holder;
    }

    /** Size of the bitmap as shown. */
    public Size getDisplaySize() {
        if (getDrawable() == null) {
            return null;
        }
        RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(r);
        return new Size(Math.round(r.width()), Math.round(r.height()));
    }

    public void setViewTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state = TouchState.DRAG;
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    state = TouchState.ZOOM;
                    // The starting span is stored when the second finger lands, so the first move
                    // compares against it; a zero span is skipped at the next check.
                    lastSpan = span(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == TouchState.ZOOM && event.getPointerCount() >= 2) {
                    float s = span(event);
                    if (lastSpan > 0 && s > 0) {
                        // The pivot is the view centre, not the point between the fingers; a span
                        // going from 100 to 150 zooms by 1.5.
                        matrix.postScale(s / lastSpan, s / lastSpan, getWidth() / 2f, getHeight() / 2f);
                    }
                    lastSpan = s;
                } else if (state == TouchState.DRAG) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                }
                // Applied on every move, even when neither branch changed the matrix.
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Once any finger lifts, further moves neither pan nor zoom until the next
                // ACTION_DOWN.
                state = null;
                break;
            default:
                break;
        }
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }
}
