/*
 * Turns touches on an image into pan, pinch zoom and image-space callbacks, all driven by one
 * shared Matrix. The touch listener feeds every event to a ScaleGestureDetector, pans on one or
 * two fingers, and in detail mode reports image-space points to a TouchImageListener while drawing
 * a smoothed stroke. On release it posts a ZoomAnimation back to minScale or a ScrollAnimation
 * that pulls stray edges back into place. The state shared by these paths is matrix, saveScale,
 * mode and mPath. The touch handler calls the listener with no null check, so a listener must be
 * set before the first touch.
 */
package com.brinedor.beautyui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * TouchImageView.java
 * An ImageView that contains a Matrix for scale, drag and fit_center based transformations;
 */
public class TouchImageView extends ImageView {

    /**
     * Stroke paint for mPath; its style is set once in sharedConstructing and its width by
     * setBrushSize.
     */
    Paint mPaint = new Paint();
    /**
     * Stroke in view coordinates (raw touch x/y), reset on down, on up and when a second finger
     * joins in detail mode, so it only shows during a one-finger drag.
     */
    Path mPath = new Path();

    /**
     * 画笔
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the stroke always lies on top of it.
        super.onDraw(canvas);
        if (canvas != null)
            canvas.drawPath(mPath, mPaint);
    }

    Context context;
    float[] matrixValues;
    Matrix matrix;
    int viewWidth, viewHeight;
    ScaleGestureDetector mScaleDetector;
    int oldMeasuredHeight, oldMeasuredWidth;
    /**
     * Kept apart from oldMeasured* so that onMeasure and onWindowFocusChanged each detect a size
     * change on their own.
     */
    private int oldFocusHeight, oldFocusWidth;

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * DRAG is set on down and ZOOM by ScaleListener; move handling runs only in DRAG, so once a
     * pinch takes over, panning stops until the next down.
     */
    int mode = NONE;

    /**
     * Pixel tolerance: a release less than 5 px from the down point on both axes counts as a
     * click.
     */
    static final int CLICK = 5;

    /**
     * Previous touch position, used to get per-move deltas; start keeps the down position for the
     * click test.
     */
    PointF last = new PointF();
    PointF start = new PointF();
    float minScale = 1f;
    float maxScale = 6f;
    /**
     * Product of the pinch factors, capped above by maxScale; a value of 1 is read as unzoomed by
     * the size-change handlers.
     */
    float saveScale = 1f;
    /**
     * Size in view pixels of the fitted image from setOriginState; ScaleListener multiplies it by
     * saveScale to choose a pivot.
     */
    protected float origWidth, origHeight;

    private TouchImageListener mListener;

    /**
     * Each point pair is the view-space touch and the same point mapped through the inverse image
     * matrix into drawable pixels.
     */
    public interface TouchImageListener {
        void onDragMove(PointF pt, PointF tranPt);

        void onTouchDown(PointF pt, PointF tranPt);

        void onTouchUp(PointF pt);

        void onViewSizeChanged(float width, float height);

        void onTransformChanged();
    }

    public TouchImageView(Context context) {
        super(context);
        sharedConstructing(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructing(context);
    }

    public void setListener(TouchImageListener listener) {
        mListener = listener;
    }

    /**
     * Scales saveScale by min (1 becomes 0.8 for min 0.8), then refits the matrix at
     * drawable-to-view scale min, centred.
     */
    public void setMinZoom(float min) {
        saveScale = saveScale * min;
        minScale = min;
        setOriginState(min);
    }

    /**
     * Marking the view unzoomed lets the next size change notify the listener again.
     */
    public void resetSaveScale() {
        saveScale = 1f;
    }

    private TBeautyAdjustScrollView.MainToolState mCurEdittype;

    /**
     * Despite its name this stores state: the current tool and the detail flag, and only the
     * EyeBag tool draws a stroke.
     */
    public void getIsOpenDetail(boolean isOpenDetail_, TBeautyAdjustScrollView.MainToolState p) {
        mCurEdittype = p;
        isOpenDetail = isOpenDetail_;
    }

    public void setIsOpenDetail(boolean openDetail) {
        isOpenDetail = openDetail;
    }

    /**
     * 触摸开始
     *
     * @param tpX
     * @param tpY
     */
    private float lastPtX;
    private float lastPtY;

    /**
     * Starts a fresh stroke at the down point and remembers it as the anchor for the next segment.
     */
    private void touch_start(float tpX, float tpY) {
        mPath.reset();// 清空路径
        mPath.moveTo(tpX, tpY);// 移动的起点
        lastPtX = tpX;
        lastPtY = tpY;
    }

    /**
     * 触摸点移动
     *
     * @param ptX
     * @param ptY
     */
    private void touch_move(float ptX, float ptY) {
        // Moves under 4 px on both axes are ignored and leave the anchor in place, so small jitter
        // adds up until it passes the threshold.
        float dx = Math.abs(ptX - lastPtX);
        float dy = Math.abs(ptY - lastPtY);
        if (dx >= 4 || dy >= 4) {
            // The old point is the control point and the midpoint the end, which gives a smooth
            // curve; last (0,0) and current (10,4) give control (0,0) and end (5,2).
            mPath.quadTo(lastPtX, lastPtY, (lastPtX + ptX) / 2, (lastPtY + ptY) / 2);// 连接上次的点和当前的点形成曲线
            lastPtX = ptX;
            lastPtY = ptY;
        }
    }

    private void touch_up() {
        mPath.reset();
    }


    public void setBrushSize(float brushSize) {
        if (mPaint != null) {
            mPaint.setStrokeWidth(brushSize);
        }
    }

    private void sharedConstructing(Context context) {
        // Clickable so that performClick on a short tap is handled as a click.
        super.setClickable(true);
        this.context = context;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.FIT_CENTER);

        // **********************************画笔配置start************************
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);
        // **********************************画笔配置end************************

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent rawEvent) {

                // Fed first so that onScale can switch mode to ZOOM before this event's move
                // handling reads it.
                mScaleDetector.onTouchEvent(rawEvent);

                PointF curr = new PointF(rawEvent.getX(), rawEvent.getY());
                // The inverse matrix maps the touch into drawable pixels; with scale 2 and
                // translation (10,20), touch (30,40) becomes (10,10).
                Matrix m = new Matrix();
                getImageMatrix().invert(m);
                float[] pt = new float[]{rawEvent.getX(), rawEvent.getY()};
                m.mapPoints(pt);

                switch (rawEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        last.set(curr);
                        start.set(last);
                        mode = DRAG;
                        if (rawEvent.getPointerCount() <= 2) {
                            mListener.onTouchDown(curr, new PointF(pt[0], pt[1]));
                        }
                        // Each new gesture starts with no two-finger history, so up events report
                        // again.
                        isTwoFingerTouch = false;
                        touch_start(curr.x, curr.y);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // 按住图片移动
                        float deltaX = curr.x - last.x;
                        float deltaY = curr.y - last.y;

                        if (mode == DRAG) {
                            Log.e("move test", "event mode drag");
                            /**
                             * 双指手动触摸
                             */
                            if (rawEvent.getPointerCount() >= 2) {
                                // A value of 0 marks the first two-finger sample, which only sets
                                // the baseline distance between pointers 0 and 1.
                                if (twoFingerDistancePre == 0) {
                                    twoFingerDistancePre = Math.sqrt((rawEvent.getX(0) - rawEvent.getX(1)) * (rawEvent.getX(0) - rawEvent.getX(1))
                                            + (rawEvent.getY(0) - rawEvent.getY(1)) * (rawEvent.getY(0) - rawEvent.getY(1)));
                                } else {
                                    twoFingerDistanceLas = Math.sqrt((rawEvent.getX(0) - rawEvent.getX(1)) * (rawEvent.getX(0) - rawEvent.getX(1))
                                            + (rawEvent.getY(0) - rawEvent.getY(1)) * (rawEvent.getY(0) - rawEvent.getY(1)));
                                }

                                Log.e("", "pre:" + twoFingerDistancePre + ",las:" + twoFingerDistanceLas);
                                // Pans only when the finger spacing changed by less than 5 px
                                // since the last sample, so 200→203 pans and 200→210 is left to
                                // the scale detector.
                                if (twoFingerDistanceLas != 0 && Math.abs(twoFingerDistanceLas - twoFingerDistancePre) < 5) {
                                    matrix.postTranslate(deltaX, deltaY);
                                }

                                // Moves the baseline forward, so each sample is compared only with
                                // the one before it.
                                if (twoFingerDistanceLas != 0) {
                                    twoFingerDistancePre = twoFingerDistanceLas;
                                }

                                // A second finger in detail mode cancels the stroke and flags the
                                // gesture, which silences later drag and up reports.
                                if (isOpenDetail) {
                                    mPath.reset();
                                    isTwoFingerTouch = true;
                                }

                                // 视图放大之后,通知更新同步显示
                                mListener.onTransformChanged();

                            } else {
                                Log.e("move test", "one fingure");

                                /**
                                 * 否则为，点击面板即可
                                 */
                                if (isOpenDetail) {
                                    Log.e("move test", "event open detail");
                                    if (!isTwoFingerTouch) {
                                        /**
                                         * 拖动美眼
                                         */
                                        if (mCurEdittype == TBeautyAdjustScrollView.MainToolState.EyeBag) {
                                            touch_move(curr.x, curr.y);
                                        }
                                        // Every detail tool gets the image-space point, but only
                                        // EyeBag also extends the visible stroke.
                                        mListener.onDragMove(curr, new PointF(pt[0], pt[1]));
                                    }
                                } else {
                                    Log.e("move test", "event not open detail");
                                    // Outside detail mode a single finger pans the image.
                                    matrix.postTranslate(deltaX, deltaY);
                                }
                            }
                            Log.e("move test", "event mode not drag");
                            // Updated after every DRAG move, whichever branch ran, so the next
                            // delta is measured from here.
                            last.set(curr.x, curr.y);
                        }

                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // The finger left on screen is ignored until a new ACTION_DOWN, because
                        // move handling needs DRAG.
                        mode = NONE;
                        break;

                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        /** 判断图像区域是否越界，并重定位图像边缘 */
                        if (getDrawable() != null) {
                            // Zoomed below minScale while leaving a margin on some axis: it
                            // animates back to minScale around the displayed image's centre.
                            if (getCurImageScale() < minScale && (getCurRectSpace().x != 0 || getCurRectSpace().y != 0)) {
                                RectF displayRect = getDisplayRect(matrix);
                                ZoomAnimation anim = new ZoomAnimation(getCurImageScale(), minScale, displayRect.centerX(), displayRect.centerY());
                                v.post(anim);
                            } else {
                                // Otherwise it computes how far an edge has passed its allowed
                                // margin and scrolls it back.
                                PointF rect = getOutEdgePOint();
                                if (rect.x != 0 || rect.y != 0) {
                                    ScrollAnimation scrollAnimation = new ScrollAnimation(rect.x, rect.y);
                                    v.post(scrollAnimation);
                                }
                            }
                        }

                        int xDiff = (int) Math.abs(curr.x - start.x);
                        int yDiff = (int) Math.abs(curr.y - start.y);
                        if (xDiff < CLICK && yDiff < CLICK) {
                            performClick();
                        }

                        // A gesture that used two fingers does not report a release point.
                        if (!isTwoFingerTouch) {
                            mListener.onTouchUp(new PointF(pt[0], pt[1]));
                        }

                        touch_up();

                        // 视图放大之后,通知更新同步显示
                        mListener.onTransformChanged();
                        break;
                }
                // Applied after every event, and invalidate redraws the stroke path.
                setImageMatrix(matrix);
                invalidate();
                return true; // 阻止TouchEvent进一步传递
            }
        });
    }

    private double twoFingerDistancePre = 0;
    private double twoFingerDistanceLas = 0;
    private boolean isOpenDetail = false;
    PointF slimBodyFirstPoint = new PointF();
    private boolean isTwoFingerTouch = false;

    /**
     * Returns the offset that ScrollAnimation subtracts to bring an edge back to its margin. With
     * view width 1000 and displayed width 800 the margin is 100, so left 150 gives x = 50 and the
     * image ends at left 100. An image wider than the view has margin 0, so left 30 gives x = 30.
     */
    private PointF getOutEdgePOint() {
        PointF curRectSpace = getCurRectSpace();

        RectF displayRect = getDisplayRect(getImageMatrix());
        float left = displayRect.left;
        float right = displayRect.right;
        float top = displayRect.top;
        float bottom = displayRect.bottom;
        boolean allowDragRight = right < viewWidth - curRectSpace.x;
        boolean allowDragBottom = bottom < viewHeight - curRectSpace.y;
        boolean allowDragLeft = left > curRectSpace.x;
        boolean allowDragTop = top > curRectSpace.y;

        float x = 0;
        float y = 0;

        if (allowDragLeft) {
            x = left - getCurRectSpace().x;
        }
        if (allowDragRight) {
            x = right - viewWidth + getCurRectSpace().x;
        }

        if (allowDragBottom) {
            y = bottom - viewHeight + getCurRectSpace().y;
        }

        if (allowDragTop) {
            y = top - getCurRectSpace().y;
        }
        PointF pointF = new PointF(x, y);
        return pointF;
    }

    /**
     * Caps saveScale, the relative pinch product, not the absolute matrix scale.
     */
    public void setMaxZoom(float x) {
        maxScale = x;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getWidth();
        viewHeight = getHeight();

        // Skips unchanged or zero sizes; a change is reported to the listener only while unzoomed.
        if (oldMeasuredWidth == viewWidth && oldMeasuredHeight == viewHeight || viewWidth == 0 || viewHeight == 0)
            return;
        oldMeasuredHeight = viewHeight;
        oldMeasuredWidth = viewWidth;

        if (saveScale == 1) {
            if (mListener != null) {
                mListener.onViewSizeChanged(viewWidth, viewHeight);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        viewWidth = getWidth();
        viewHeight = getHeight();

        // Same guard as onMeasure, kept in its own oldFocus* fields.
        if (oldFocusWidth == viewWidth && oldFocusHeight == viewHeight || viewWidth == 0 || viewHeight == 0)
            return;
        oldFocusHeight = viewHeight;
        oldFocusWidth = viewWidth;

        if (saveScale == 1) {
            Drawable drawable = getDrawable();
            if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
                return;

            // Fit-centre scale: a 2000x1000 drawable in a 1080x1920 view gives 0.54 and 1.92, and
            // the smaller value 0.54 keeps the whole image visible.
            float scaleX = (float) viewWidth / drawable.getIntrinsicWidth();
            float scaleY = (float) viewHeight / getDrawable().getIntrinsicHeight();
            float scale = Math.min(scaleX, scaleY);
            setOriginState(scale);

            if (mListener != null) {
                mListener.onViewSizeChanged(viewWidth, viewHeight);
            } else {
                // ImageView draws with the edited matrix only under MATRIX; under FIT_CENTER it
                // computes its own fit.
                this.setScaleType(ScaleType.MATRIX);
            }
        }
    }

    /**
     * Scales first, then centres in view pixels; with the example above the image becomes
     * 1080x540, shifted down by (1920−540)/2 = 690. Without a drawable the matrix is left
     * unchanged.
     */
    private void setOriginState(float scale) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
            return;

        int bmWidth = drawable.getIntrinsicWidth();
        int bmHeight = drawable.getIntrinsicHeight();
        matrix.reset();
        matrix.postScale(scale, scale);

        float redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
        float redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);
        float scaleYSpace = redundantYSpace / 2;
        float scaleXSpace = redundantXSpace / 2;
        matrix.postTranslate(scaleXSpace, scaleYSpace);
        origWidth = viewWidth - (2 * scaleXSpace);
        origHeight = viewHeight - (2 * scaleYSpace);
        setImageMatrix(matrix);

        invalidate();
    }

    /**
     * Maps the drawable bounds through the given matrix into view coordinates; it returns null
     * without a drawable, so callers check getDrawable first.
     */
    public RectF getDisplayRect(Matrix matrix) {
        RectF rect = new RectF();

        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        } else {
            rect = null;
        }

        return rect;
    }

    /**
     * 计算视图在边缘之间的空余
     */
    private PointF getCurRectSpace() {
        PointF pointF = new PointF(0, 0);

        RectF displayRect = getDisplayRect(matrix);
        float rectHeight = displayRect.bottom - displayRect.top;
        float rectWidth = displayRect.right - displayRect.left;
        if (rectWidth < viewWidth) {
            pointF.x = (viewWidth - rectWidth) / 2;
        }
        if (rectHeight < viewHeight) {
            pointF.y = (viewHeight - rectHeight) / 2;
        }

        return pointF;
    }


    /**
     * Reads MSCALE_X as the uniform scale, which holds because this class only scales uniformly
     * and translates the matrix.
     */
    public float getCurImageScale() {
        float[] values = new float[9];
        matrix.getValues(values);

        System.out.println("matrixscale:" + values[Matrix.MSCALE_X]);

        return values[Matrix.MSCALE_X];
    }

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private ScaleListener() {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();

            // 拖动中缩放因子变化足够大时才切换为缩放模式
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && mode == DRAG) {
                if (Math.abs(mScaleFactor - 1f) > 0.02) {
                    mode = ZOOM;
                } else {
                    return true;
                }
            }

            // Clamps at the top only: saveScale 5 with factor 1.5 would reach 7.5, so saveScale
            // becomes 6 and the factor 6/5 = 1.2. Too small a scale is fixed on release.
            float origScale = saveScale;
            saveScale *= mScaleFactor;

            System.out.println("savescale:" + saveScale + "maxScale:" + maxScale);

            if (saveScale > maxScale) {
                saveScale = maxScale;
                mScaleFactor = maxScale / origScale;
            }

            // While the scaled image fits the view on some axis it zooms around the view centre to
            // stay centred, and otherwise around the fingers' focus.
            if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight)
                matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
            else
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());

            return true;
        }
    }

    /**
     * Multiplies the scale by 1.07 or 0.93 each frame until it crosses the target. From 0.5
     * towards 0.6 it goes 0.535, 0.572, 0.612 and then stops, so it can overshoot by one step.
     */
    class ZoomAnimation implements Runnable {
        private final float stepFactor;
        private final float targetScale;
        private final float pivotX;
        private final float pivotY;

        private float translateX, translateY;

        public ZoomAnimation(float currentScale, float targetScale, float pivotX, float pivotY) {
            this.targetScale = targetScale;
            this.pivotX = pivotX;
            this.pivotY = pivotY;

            if (currentScale < targetScale) {
                stepFactor = 1.07f;
            } else {
                stepFactor = 0.93f;
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void run() {
            float curScale = getCurImageScale();
            if ((stepFactor > 1 && curScale < this.targetScale) || (stepFactor < 1 && this.targetScale < curScale)) {
                matrix.postScale(stepFactor, stepFactor, pivotX, pivotY);
                matrix.postTranslate(translateX / 10, translateY / 10);
                setImageMatrix(matrix);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    postOnAnimation(this);
                } else {
                    TouchImageView.this.postDelayed(this, 16);
                }
            } else {
                // When the zoom ends, any edge overshoot is scrolled back, with a flag telling
                // whether the image still leaves a margin.
                PointF pointF = getOutEdgePOint();
                Handler handler = new Handler();
                if (getCurRectSpace().x == 0 && getCurRectSpace().y == 0) {
                    handler.post(new ScrollAnimation(pointF.x, pointF.y, false));
                } else {
                    handler.post(new ScrollAnimation(pointF.x, pointF.y, true));
                }
            }
        }
    }

    /**
     * Moves the image by −target/10 each frame until the moved total is within 1 px of the target
     * on both axes; a target of (50,0) takes ten 5 px frames.
     */
    class ScrollAnimation implements Runnable {
        private float targetX;
        private float targetY;
        private float movedX = 0, movedY = 0;
        private float stepX;
        private float stepY;
        private boolean recenter = false;

        public ScrollAnimation(float targetX, float targetY) {
            this.targetX = targetX;
            this.targetY = targetY;
            stepX = targetX / 10;
            stepY = targetY / 10;
        }

        public ScrollAnimation(float targetX, float targetY, boolean recenter) {
            this.targetX = targetX;
            this.targetY = targetY;
            stepX = targetX / 10;
            stepY = targetY / 10;
            this.recenter = recenter;
        }

        @Override
        @SuppressLint("NewApi")
        public void run() {
            matrix.postTranslate(-stepX, -stepY);
            setImageMatrix(matrix);
            movedX += stepX;
            movedY += stepY;

            // Small targets stop after one frame: a target of 0.5 moves 0.05, and |0.05 − 0.5| < 1
            // ends the animation.
            if (Math.abs(movedX - targetX) > 1 || Math.abs(movedY - targetY) > 1) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    postOnAnimation(this);
                } else {
                    TouchImageView.this.postDelayed(this, 16);
                }
            } else {
            }
        }
    }

}
