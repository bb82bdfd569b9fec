/*
 * Draws a circular capture button and turns touches into photo and recording calls on a
 * CaptureListener. In tap mode (setClickCap true), each release takes a photo or, with video
 * capture on, toggles recording. Otherwise a long press starts recording and the following release
 * stops it, while a short tap takes a photo. While recording, onDraw advances the arc and
 * reschedules itself every 10 ms until the sweep reaches 360 degrees, then stops recording by
 * itself. The gesture listener and the touch listener share the islongPress and isCapturingvideo
 * flags.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calmedex.application.CalmedexApplication;

import io.monsterx.R;

import unnamed.DensityUtil;

public class VideoStickerCaptureButton extends View {

    private static final String TAG = "VideoStickerCaptureButton";
    /**
     * Sweep of the ring in degrees, drawn clockwise from the top. It is 361 after a reset, which
     * draws a full ring, and 0 when recording starts.
     */
    private float curDegree;
    /**
     * Largest radius of the red dot: half the view height less DensityUtil's pixel value for 7dp.
     * If that value is 14 px, a 200 px tall view gives 86.
     */
    private float maxInterRadius;
    private float curInterRadius;
    private boolean isCapturingvideo;//是否正在录制视频
    private GestureDetector mGesture;// 手势检测事件

    private int viewW;
    private int viewH;
    private CaptureListener mlistener;
    private boolean islongPress = false;
    private boolean isVideoCap = true;

    private boolean isClickCap = false;


    // 录制监听器
    public interface CaptureListener {
        public void onTakePhoto();

        public void onRecordStop();

        public void onRecordStart();
    }

    public void setListener(CaptureListener listener) {
        this.mlistener = listener;
    }

    public VideoStickerCaptureButton(Context context) {
        super(context);
        this.init();
    }

    public VideoStickerCaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public void setClickCap(boolean isClick){
        isClickCap = isClick;
    }

    public void setIsVideoCap(boolean isVideoCap) {
        this.isVideoCap = isVideoCap;
        if (this.isVideoCap) {
            // Swaps the centre image between the video and photo variants and redraws so the
            // change shows at once.
            centerBmp = BitmapFactory.decodeResource(getResources(), R.attr.paddingStart);
        }else {
            centerBmp = BitmapFactory.decodeResource(getResources(), R.attr.paddingEnd);
        }
        invalidate();
    }

    private void init() {
        // The 180 is overwritten straight away by resetButton's 361. curInterRadius stays 0
        // because maxInterRadius is only known after onMeasure.
        this.curDegree = 180;
        this.curInterRadius = 0;
        this.isCapturingvideo = false;

        this.mGesture = new GestureDetector(CalmedexApplication.appContext, gestureListener);
        this.setOnTouchListener(touchtakeListener);
        resetButton();//重置
        centerBmp = BitmapFactory.decodeResource(getResources(), R.attr.paddingStart);
    }

    private Bitmap centerBmp = null;

    public void resetButton() {
        // Before the first measure, maxInterRadius is 0, so this leaves the dot at 0 and onMeasure
        // fills it in later.
        this.curInterRadius = maxInterRadius;
        this.curDegree = 361;
        this.isCapturingvideo = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewH = MeasureSpec.getSize(heightMeasureSpec);
        viewW = MeasureSpec.getSize(widthMeasureSpec);
        // viewH / 2 is integer division, so an odd height drops the half pixel.
        this.maxInterRadius = (viewH / 2 - DensityUtil.dip2px(getContext(), 7.0F));
        // Only an unset radius is filled in, so a re-measure during recording keeps the animated
        // value.
        if (this.curInterRadius == 0) {
            this.curInterRadius = maxInterRadius;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 圆心
        Point cPoint = new Point(this.viewW / 2, this.viewH / 2);
        // Half the stroke width, kept at 1 px or more even on low-density screens.
        float radius = DensityUtil.dip2px(getContext(), 1.0F);
        if (radius < 1) radius = 1;
        // 最大的圆形
        Paint p2 = new Paint();
        p2.setStyle(Paint.Style.STROKE);
        p2.setStrokeWidth(radius * 2);// 画笔宽度
        p2.setAntiAlias(true);// 去锯齿
        p2.setColor(Color.rgb(150, 150, 150));

        // The arc rectangle is inset by the full stroke width on every side, so the stroke stays
        // inside the view.
        RectF r2 = new RectF(radius * 2, radius * 2, this.viewW - radius * 2,
                this.viewH - radius * 2);
        canvas.drawArc(r2, 270, this.curDegree, false, p2);

        // 最大的圆形

        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(radius * 2);// 画笔宽度
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);// 去锯齿

        RectF r = new RectF(radius * 2, radius * 2, this.viewW - radius * 2,
                this.viewH - radius * 2);
        // 绘制白色外圆圈
        canvas.drawArc(r, 270, this.curDegree, false, p);

        // 内圆
        Paint p3 = new Paint();
        p3.setStyle(Paint.Style.FILL);// FILL
        p3.setStrokeWidth(4);
        p3.setColor(Color.RED);
        p3.setAntiAlias(true);// 去锯齿
        canvas.drawCircle(cPoint.x, cPoint.y, this.curInterRadius, p3);


        if (this.isCapturingvideo) {
            // Each frame adds 0.06 degrees. At one frame per 10 ms, a full circle takes 6000
            // frames, about 60 seconds, and longer when frames arrive late.
            this.curDegree += 0.06F;

            if (this.curInterRadius < maxInterRadius) {
                // The dot grows by half the stroke width per frame until it is capped at
                // maxInterRadius. This regrows it after a long press shrinks it to 2.
                this.curInterRadius += 0.5F * radius;
            } else {
                this.curInterRadius = this.maxInterRadius;
            }

            // At 360 no further redraw is scheduled and the listener is told to stop.
            // isCapturingvideo is cleared here.
            if (this.curDegree < 360) {
                this.postInvalidateDelayed(10);
            } else {
                this.isCapturingvideo = false;
                if (mlistener != null) {
                    mlistener.onRecordStop();
                }
            }
        }

        // The centre image is scaled to fill the whole view and drawn last, so it sits above the
        // ring and the dot.
        canvas.drawBitmap(centerBmp, new Rect(0, 0, centerBmp.getWidth(), centerBmp.getHeight()),
                new Rect(0, 0, viewW, viewH), p3);

    }

    private View.OnTouchListener touchtakeListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Every event goes to the gesture detector first so long presses are detected. Only
            // ACTION_UP is acted on here, and returning true keeps the rest of the gesture coming
            // to this view.
            mGesture.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {
                    if (isClickCap) {
                        if (isVideoCap) {
                            if (isCapturingvideo) {
                                isCapturingvideo = false;
                                mlistener.onRecordStop();
                            } else {
                                if (mlistener != null) {
                                    mlistener.onRecordStart();
                                    isCapturingvideo = true;
                                    // Recording restarts the arc at 0 and keeps the dot at its
                                    // current size.
                                    curDegree = 0;
                                    invalidate();
                                }
                            }
                        } else {

                            if (mlistener != null) {
                                mlistener.onTakePhoto();
                            }
                        }

                    } else {
                        if (mlistener != null) {
                            // A release that ends a long press never takes a photo. islongPress is
                            // cleared afterwards so the next tap is treated as a photo again.
                            if (islongPress) {
                                if (isCapturingvideo) {
                                    isCapturingvideo = false;
                                    mlistener.onRecordStop();
                                }
                            } else {
                                mlistener.onTakePhoto();
                            }
                            islongPress = false;
                        }
                    }
                }
            }
            return true;
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            Log.e(TAG, "VideoStickerCaptureButton" + e.getAction());
            // Long press records only outside tap mode and only with a listener set. The flags and
            // arc are reset and a redraw is queued before onRecordStart is called.
            if (!isClickCap) {
                if (mlistener != null) {
                    islongPress = true;

                    isCapturingvideo = true;
                    curInterRadius = 2;
                    curDegree = 0;
                    invalidate();
                    mlistener.onRecordStart();
                }
            }

        }
    };

}
