package calmedex.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import unnamed.MaskDrawable;

/**
 * Pan-and-zoom image view whose picture is clipped by a mask stretched over the view. The base
 * matrix fills the view with the picture (centre crop); the display matrix holds the user's pan
 * and zoom on top of it, in view pixels.
 */
public class MaskScrollImageViewTouch extends ImageView {
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Paint mMaskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mMask;
    private Runnable mPendingCenter;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public MaskScrollImageViewTouch(Context context) {
        this(context, null);
    }

    public MaskScrollImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                mSuppMatrix.postTranslate(-dx, -dy);
                updateMatrix();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mSuppMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    /** reset drops the user's pan and zoom; otherwise they are kept for the new picture. */
    public void setImageBitmap(Bitmap bitmap, boolean reset) {
        setImageBitmap(bitmap, reset, null);
    }

    /** A non-null matrix becomes the display matrix (pan and zoom) of the new picture. */
    public void setImageBitmap(Bitmap bitmap, boolean reset, Matrix matrix) {
        if (reset) {
            mSuppMatrix.reset();
        }
        if (matrix != null) {
            mSuppMatrix.set(matrix);
        }
        setImageDrawable(bitmap == null ? null : new MaskDrawable(bitmap));
        updateMatrix();
    }

    public void setMask(Bitmap mask) {
        mMask = mask;
        invalidate();
    }

    public void resetDisplayMatrix() {
        mSuppMatrix.reset();
        updateMatrix();
    }

    public Matrix getDisplayMatrix() {
        return new Matrix(mSuppMatrix);
    }

    /** The picture point shown at the centre of the view. */
    public PointF getImageCenterPointF() {
        float[] pt = {getWidth() / 2f, getHeight() / 2f};
        Matrix inverse = new Matrix();
        imageMatrix(getWidth(), getHeight()).invert(inverse);
        inverse.mapPoints(pt);
        return new PointF(pt[0], pt[1]);
    }

    /**
     * Pans so that the picture point lands on the centre of the view. Before the view has its
     * (new) size this waits for the layout; during the layout pass the size is known.
     */
    public void setImageCenterPoint(final PointF point, final int bitmapWidth, final int bitmapHeight) {
        if (point == null) {
            return;
        }
        if (getWidth() == 0 || isLayoutRequested() && !isInLayout()) {
            mPendingCenter = new Runnable() {
                @Override
                public void run() {
                    setImageCenterPoint(point, bitmapWidth, bitmapHeight);
                }
            };
            return;
        }
        mPendingCenter = null;
        float[] pt = {point.x, point.y};
        imageMatrix(getWidth(), getHeight()).mapPoints(pt);
        mSuppMatrix.postTranslate(getWidth() / 2f - pt[0], getHeight() / 2f - pt[1]);
        updateMatrix();
    }

    /**
     * Renders the masked picture as it is framed in the view, at width x height. Null when there
     * is no picture.
     */
    public Bitmap getDispalyImage(int width, int height) {
        if (!(getDrawable() instanceof MaskDrawable) || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        int vw = getWidth() > 0 ? getWidth() : width;
        int vh = getHeight() > 0 ? getHeight() : height;
        canvas.scale((float) width / vw, (float) height / vh);
        drawMasked(canvas, imageMatrix(vw, vh), vw, vh);
        return out;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMatrix();
        if (mPendingCenter != null) {
            mPendingCenter.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMasked(canvas, imageMatrix(getWidth(), getHeight()), getWidth(), getHeight());
    }

    private void drawMasked(Canvas canvas, Matrix matrix, int w, int h) {
        if (getDrawable() == null) {
            return;
        }
        int layer = canvas.saveLayer(0, 0, w, h, null);
        canvas.save();
        canvas.concat(matrix);
        getDrawable().draw(canvas);
        canvas.restore();
        if (mMask != null && !mMask.isRecycled()) {
            canvas.drawBitmap(mMask, new Rect(0, 0, mMask.getWidth(), mMask.getHeight()), new RectF(0, 0, w, h), mMaskPaint);
        }
        canvas.restoreToCount(layer);
    }

    private Matrix imageMatrix(int w, int h) {
        mBaseMatrix.reset();
        if (getDrawable() != null && w > 0 && h > 0) {
            float dw = getDrawable().getIntrinsicWidth();
            float dh = getDrawable().getIntrinsicHeight();
            float scale = Math.max(w / dw, h / dh);
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((w - dw * scale) / 2f, (h - dh * scale) / 2f);
        }
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mSuppMatrix);
        return m;
    }

    private void updateMatrix() {
        setImageMatrix(imageMatrix(getWidth(), getHeight()));
        invalidate();
    }
}
