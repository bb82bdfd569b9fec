/*
 * Renders a large and a small line of text as one horizontal strip, with the small line set inside
 * a transparent band cut through the middle of the large one. The user can drag this strip up and
 * down, and taps on either line or on the empty area are reported. onDraw measures both texts,
 * shrinks any that is wider than the view, paints everything into an offscreen bitmap, and draws
 * that bitmap centered vertically plus curViewCenterOffsetY. onTouchEvent feeds a gesture detector
 * for taps and handles dragging itself; both hit-test against the text heights and the offset left
 * by the last draw. drawResultInCanvas repeats the same composition at another size for an output
 * canvas, without the edit boxes.
 */
package com.brinedor.wiw.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calmedex.application.CalmedexApplication;

import unnamed.DensityUtil;

public class TWiwTextCenterView extends View {

    private Paint bmpPaint;
    private TextPaint bigTextPaint;
    private TextPaint smallTextPaint;
    private Paint editBoxPaint; //绘制编辑区的画笔 用来红色的矩形
    private Paint clearPaint; //绘制Bitmap里的 两个文本之间的透明区 用来进行图像的进一步遮罩处理

    /**
     * The density scales BIG_TEXT_PX and SMALL_TEXT_PX into pixels. It is read during field
     * initialization, which runs after the super constructor has set the context.
     */
    private final float screenDensity = DensityUtil.getDensity(getContext());

    private static final int BIG_TEXT_PX = 90;
    private static final int SMALL_TEXT_PX = 18;

    /**
     * onDraw overwrites both heights with the measured descent minus ascent, so these fixed
     * estimates only serve touches that arrive before the first draw.
     */
    private float bigTextHeight = BIG_TEXT_PX * screenDensity; //正常的是用panit.getFontMetrics() 这里直接取固定值了
    private float smallTextHeight = SMALL_TEXT_PX * screenDensity;

    private String strBig = "";
    private String strSmall = "";

    private float bigTextMeasureY; //big 文本的text draw 的 Y值
    private float smallTextMeasureY;

    private boolean isBigTextInEditState; // 是否大文本在编辑状态
    private boolean isSmallTextInEditState;

    private RectF bigTextEditBoxRect = new RectF(); // 大文本的编辑框矩形范围值
    private RectF smallTextEditBoxRect = new RectF();

    private int viewWidth; //本 view 的宽
    private int viewHeight; //本 view 的高

    private float lineWidth; //矩形编辑框的线宽

    private float curFingerPointerY; //当前手指的Y坐标
    /**
     * While dragging, this is kept within plus or minus half of (viewHeight - bigTextHeight) so
     * the strip stays inside the view. The first draw sets it to a quarter of that free space.
     */
    private float curViewCenterOffsetY; //当前中间控件的 y轴偏移量(移动时 改变量)

    private boolean isMovingState;  //标识当前是否处于 拖动 移动状态

    public interface OnTextCenterClickListener{
        void onTextClicked( String text, boolean isBigText);
        void onBlankAreaClick();
    }

    /**
     * Optional; each callback is skipped while it is null.
     */
    private OnTextCenterClickListener lisener;

    public void setLisener(OnTextCenterClickListener lisener) {
        this.lisener = lisener;
    }

    /**
     * Only single taps are used. The tap's y is tested against the big text band first, then
     * against the narrower small text band nested in its middle, with both bands shifted by the
     * current offset.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            curFingerPointerY = e.getY();

            // Example: viewHeight 1000, bigTextHeight 200, smallTextHeight 40 and offset 100 give
            // a big band from 500 to 700 and a small band from 580 to 620. A tap at 600 reports
            // the small text, a tap at 520 the big text, and a tap at 800 a blank click.
            if(curFingerPointerY >= ((viewHeight - bigTextHeight) / 2) + curViewCenterOffsetY
                    && curFingerPointerY <= (viewHeight+bigTextHeight) / 2 + curViewCenterOffsetY){
                //在对应的文本区域按下
                if(curFingerPointerY >= ((viewHeight - smallTextHeight) / 2) + curViewCenterOffsetY
                        && curFingerPointerY <= (viewHeight + smallTextHeight) / 2 + curViewCenterOffsetY){
                    //small item tap
                    if(lisener != null){
                        lisener.onTextClicked( strSmall,false);
                    }
                }else{
                    //big item  tap
                    if(lisener != null){
                        lisener.onTextClicked(strBig,true);
                    }
                }
            }else{
                //空白区域点击
                if(lisener != null){
                    lisener.onBlankAreaClick();
                }
            }


            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    private GestureDetectorCompat gestureDetector;

    public TWiwTextCenterView(Context context) {
        super(context);
        initView(context);
    }

    public TWiwTextCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TWiwTextCenterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Builds the paints from two TextItem records with opaque white defaults. Text sizes are the
     * item sizes times density. The clear paint uses CLEAR mode, so drawing with it erases pixels
     * in the offscreen bitmap.
     */
    private void initView(Context context) {
        bigTextItem = new TextItem("", Typeface.DEFAULT,255,0xFFFFFFFF,BIG_TEXT_PX);
        smallTextItem = new TextItem("",Typeface.DEFAULT,255,0xFFFFFFFF,SMALL_TEXT_PX);

        lineWidth = screenDensity * 2;

        bmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        bigTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        bigTextPaint.setTextSize(bigTextItem.fontSize * screenDensity);
        bigTextPaint.setColor(bigTextItem.color);
        bigTextPaint.setAlpha(bigTextItem.alpha);

        bigTextPaint.setTypeface(bigTextItem.typeface);

        smallTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        smallTextPaint.setTextSize(smallTextItem.fontSize * screenDensity);
        smallTextPaint.setColor(smallTextItem.color);
        smallTextPaint.setAlpha(smallTextItem.alpha);

        smallTextPaint.setTypeface(smallTextItem.typeface);

        editBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        editBoxPaint.setColor(Color.RED);
        editBoxPaint.setStrokeWidth(lineWidth);
        editBoxPaint.setStyle(Paint.Style.STROKE);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        gestureDetector = new GestureDetectorCompat(context,gestureListener);

    }

    /**
     * Sets both strings at once; the next draw measures and recenters them. Neither string may be
     * null, because onDraw calls length() on both.
     */
    public void setContentText(String text1, String text2){
        strBig = text1;
        strSmall = text2;

        invalidate();
    }

    public void setStrBig(String str){
        strBig = str;
        invalidate();
    }

    /**
     * The color is applied before the alpha because setColor also replaces the paint's alpha with
     * the color's own alpha channel; applying the stored alpha again keeps the chosen
     * transparency.
     */
    public void setBigTextColor(int color){
        bigTextItem.color = color;
        bigTextPaint.setColor(color);
        bigTextPaint.setAlpha(bigTextItem.alpha);
        invalidate();
    }
    public void setBigTextTypeface(Typeface typeFace){
        bigTextItem.typeface = typeFace;
        bigTextPaint.setTypeface(typeFace);

        invalidate();
    }

    /**
     * The stored size is in unscaled units. onDraw applies it again times density on each frame,
     * which also undoes any shrink from an earlier frame.
     */
    public void setBigTextFontsize(int fontSize){
        bigTextItem.fontSize = fontSize;

        bigTextPaint.setTextSize(fontSize  * screenDensity);
        invalidate();
    }

    public void setBigTextAlpha(int alpha){
        bigTextItem.alpha = alpha;
        bigTextPaint.setAlpha(alpha);

        invalidate();
    }

    public void setStrSmall(String str){
        strSmall = str;
        invalidate();
    }

    public void setSmallTextColor(int color){
        smallTextItem.color = color;
        smallTextPaint.setColor(color);
        smallTextPaint.setAlpha(smallTextItem.alpha);
        invalidate();
    }
    public void setSmallTextTypeface(Typeface typeFace){
        smallTextItem.typeface = typeFace;
        smallTextPaint.setTypeface(typeFace);

        invalidate();
    }
    public void setSmallTextFontsize(int fontSize){
        smallTextItem.fontSize = fontSize;

        smallTextPaint.setTextSize(fontSize * screenDensity);
        invalidate();
    }

    public void setSmallTextAlpha(int alpha){
        smallTextItem.alpha = alpha;
        smallTextPaint.setAlpha(alpha);

        invalidate();
    }

    /**
     * Returns the record itself, not a copy. onDraw reads its fontSize, and drawResultInCanvas
     * reads its color, alpha and typeface.
     */
    public TextItem getBigTextItem(){
        return bigTextItem;
    }

    public TextItem getsmallTextItem(){
        return smallTextItem;
    }

    public float getCurOffsetY(){
        return curViewCenterOffsetY;
    }

    public float getCurTextHeight(){
        return bigTextHeight;
    }

    public float getCurLineWitdth(){
        return lineWidth;
    }

    /**
     * Distance from the view's bottom edge to the strip's bottom edge. The strip spans from
     * (viewHeight - bigTextHeight) / 2 + offset to (viewHeight + bigTextHeight) / 2 + offset, and
     * subtracting its bottom from viewHeight leaves this value.
     */
    public float getCurTextFormBomttom(){
        return (viewHeight - bigTextHeight) / 2f - curViewCenterOffsetY;
    }


    /**
     * Every event goes to the gesture detector first so taps are still recognized. A drag starts
     * only when DOWN lands inside the big text band, and always returning true keeps the rest of
     * the gesture coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                curFingerPointerY = event.getY();

                if(curFingerPointerY >= ((viewHeight - bigTextHeight) / 2) + curViewCenterOffsetY
                        && curFingerPointerY <= (viewHeight+bigTextHeight) / 2 + curViewCenterOffsetY){
                    //在对应的文本区域按下
                    isMovingState = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if(isMovingState) {
                    // Adds the finger's movement since the last event, then clamps. Example:
                    // viewHeight 1000 and bigTextHeight 200 limit the offset to -400..400, so the
                    // strip can touch the top or bottom edge but cannot leave the view.
                    curViewCenterOffsetY += (event.getY() - curFingerPointerY);
                    //调整最大和最小值
                    if (curViewCenterOffsetY < -(viewHeight - bigTextHeight) / 2) {
                        curViewCenterOffsetY = -(viewHeight - bigTextHeight) / 2;
                    } else if (curViewCenterOffsetY > (viewHeight - bigTextHeight) / 2) {
                        curViewCenterOffsetY = (viewHeight - bigTextHeight) / 2;
                    }

                    // Resetting the reference point makes the next MOVE add only its own delta.
                    curFingerPointerY = event.getY();

                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMovingState = false;
                break;
            default:
                break;

        }

        return true;
    }

    /**
     * Marks one text for a red edit box. This method sets the two flags so only one is true;
     * cancelSelected clears both.
     */
    public void setTextViewSelected(boolean isBigText){
        if(isBigText){
            isBigTextInEditState = true;
            isSmallTextInEditState = false;
        }else{
            isBigTextInEditState = false;
            isSmallTextInEditState = true;
        }
        invalidate();
    }

    public void cancelSelected(){
        isBigTextInEditState = false;
        isSmallTextInEditState = false;
        invalidate();
    }

    /**
     * Fires the same callback as a tap on the small text, so callers can select it from code.
     */
    public void setSamllTextClicked(){
        if(lisener != null){
            lisener.onTextClicked(strSmall,false);
        }
    }

    public void setBigTextClicked(){
        if(lisener != null){
            lisener.onTextClicked( strBig,true);
        }
    }

    /**
     * Binary search for a text size at which the text's width reaches targetWidth, between
     * lowerBound and upperBound in pixels; COMPLEX_UNIT_PX passes the size through unchanged. Each
     * call tries the midpoint, keeps the half that still brackets the target, and stops once the
     * range is under 0.5, returning the lower, narrower bound. Example: bounds 0 and 270 try 135,
     * then 67.5 or 202.5, for about ten steps. The paint is left at the last size tried, so
     * callers set the result on it afterwards.
     */
    private float getTextSize(Resources res, String text, TextPaint paint, float targetWidth, float lowerBound, float upperBound) {
        float currentSize = (lowerBound + upperBound) / 2f;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, currentSize, res.getDisplayMetrics()));
        float textWidth = paint.measureText(text);
        if(upperBound - lowerBound < 0.5) {
            return lowerBound;
        }

        if (textWidth > targetWidth) {
            return getTextSize(res, text, paint, targetWidth, lowerBound, currentSize);
        } else if(textWidth < targetWidth){
            return getTextSize(res, text, paint, targetWidth, currentSize, upperBound);
        }else{
            return currentSize;
        }
    }

    /**
     * Style settings for one of the two lines. fontSize is in the same unscaled units as
     * BIG_TEXT_PX and is multiplied by density when applied.
     */
    public class TextItem{
        public String text;
        public Typeface typeface;

        public int alpha;
        public int color;
        public int fontSize;

        public TextItem(String text, Typeface typeface, int alpha, int color, int fontSize){
            this.text = text;
            this.typeface = typeface;

            this.alpha = alpha;
            this.color = color;
            this.fontSize = fontSize;
        }
    }

    private TextItem bigTextItem;
    private TextItem smallTextItem;

    /**
     * Lets the first onDraw place the strip below center once the real view size is known.
     */
    boolean isFirstIn = true;

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();

        //先处理big 文本
        bigTextPaint.setTextSize(bigTextItem.fontSize* screenDensity);
        float bigTextWidth =  bigTextPaint.measureText(strBig, 0, strBig.length());

        // Only text wider than the view is shrunk. The search runs from 0 up to the default big
        // size, so if shrinking is needed the result never exceeds BIG_TEXT_PX times density, even
        // when a larger fontSize was set.
        if(bigTextWidth > viewWidth){
            Resources r = CalmedexApplication.getInstance().getContext().getResources();
            float lowerBound = 0f;
            float upperBound = BIG_TEXT_PX * screenDensity;

            float newTextSize =  getTextSize(r,strBig,bigTextPaint,viewWidth,lowerBound,upperBound);

            bigTextPaint.setTextSize(newTextSize);
            bigTextWidth =  bigTextPaint.measureText(strBig, 0, strBig.length());
        }

        // The strip's height now follows the actual font metrics, replacing the fixed estimate;
        // touch hit tests use this value until the next draw.
        bigTextHeight = bigTextPaint.descent() - bigTextPaint.ascent();

        // Sized to the view's width and one big text line, and created again on every draw.
        Bitmap bigTextBmp = Bitmap.createBitmap(viewWidth, (int)bigTextHeight, Bitmap.Config.ARGB_8888);

        Canvas bigTextCanvas = new Canvas(bigTextBmp);
        float bigTextMeasureX = (viewWidth - bigTextWidth) / 2f;
        // The bitmap is about bigTextHeight tall, so the first term is close to zero and the
        // baseline sits near -ascent, letting the glyph box fill the bitmap from top to bottom.
        bigTextMeasureY = (bigTextBmp.getHeight() - bigTextHeight)/2f - bigTextPaint.ascent();

        //再处理small 文本
        smallTextPaint.setTextSize(smallTextItem.fontSize* screenDensity);
        float smallTextWidth = smallTextPaint.measureText(strSmall, 0, strSmall.length());
        if(smallTextWidth > viewWidth){
            Resources r = CalmedexApplication.getInstance().getContext().getResources();
            float lowerBound = 0f;
            float upperBound = SMALL_TEXT_PX * screenDensity;

            float newTextSize =  getTextSize(r,strSmall,smallTextPaint,viewWidth,lowerBound,upperBound);

            smallTextPaint.setTextSize(newTextSize);
            smallTextWidth = smallTextPaint.measureText(strSmall, 0, strSmall.length());
        }

        smallTextHeight = smallTextPaint.descent() - smallTextPaint.ascent();
        float smallTextMeasureX = (viewWidth - smallTextWidth) / 2f;
        // Centers the small line vertically inside the same bitmap so it lands in the band that is
        // cleared below.
        smallTextMeasureY = (bigTextBmp.getHeight() - smallTextHeight)/2f - smallTextPaint.ascent();


        //画的时候应该是对应的 Canvas画矩形边框 并改变某块区域的透明度 来达到镂空的效果

        int measureBigTextY = (int) ((viewHeight - bigTextHeight) / 2);

        // The big edit box outlines the whole strip; the small one outlines the middle band, which
        // is as tall as the small text.
        bigTextEditBoxRect.set(0f,0f,viewWidth,bigTextHeight);
        smallTextEditBoxRect.set(0f,(bigTextHeight - smallTextHeight) / 2,viewWidth,bigTextHeight - ((bigTextHeight - smallTextHeight) / 2));

        // Order matters: the big box and big text are drawn first, then the middle band is erased,
        // then the small box and small text go on top. This leaves the small text in a clean gap
        // through the big text.
        if(isBigTextInEditState){
            //draw edit rect
            bigTextCanvas.drawRect(bigTextEditBoxRect,editBoxPaint);
        }

        //draw big text
        bigTextCanvas.drawText(strBig, bigTextMeasureX, bigTextMeasureY, bigTextPaint);
        // The cleared band is inset by lineWidth on each side so the left and right edges of the
        // big edit box stay visible.
        bigTextCanvas.drawRect(new RectF(0f + lineWidth,(bigTextHeight - smallTextHeight) / 2,viewWidth - lineWidth,(bigTextHeight + smallTextHeight) / 2),clearPaint);

        if(isSmallTextInEditState){
            //draw edit rect
            bigTextCanvas.drawRect(smallTextEditBoxRect,editBoxPaint);
        }
        bigTextCanvas.drawText(strSmall, smallTextMeasureX, smallTextMeasureY, smallTextPaint);

        // Runs once, after the first measurement. A quarter of the free height puts the strip
        // halfway between center and the lowest allowed position.
        if(isFirstIn){
            isFirstIn = false;
            curViewCenterOffsetY = ((viewHeight - bigTextHeight) / 4f);

        }

        canvas.drawBitmap(bigTextBmp,0f,measureBigTextY +curViewCenterOffsetY , bmpPaint);
    }

    /**
     * Draws the same composition into another canvas that is bmpWidth wide and bmpHeight high,
     * scaling text sizes and the drag offset by bmpWidth / viewWidth. It relies on viewWidth and
     * the paint sizes from the last onDraw, so any shrink applied on screen carries over. No edit
     * boxes are drawn, and the cleared band spans the full width. Example: viewWidth 1080 and
     * bmpWidth 2160 give a scale of 2, which doubles the text sizes and the offset.
     */
    public void drawResultInCanvas(Canvas canvas, int bmpWidth, int bmpHeight){
        float scale = (float) bmpWidth / viewWidth;
        //设置画笔
        Paint bigTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bigTextPaint.setTextSize(this.bigTextPaint.getTextSize() * scale);
        bigTextPaint.setColor(bigTextItem.color);
        bigTextPaint.setAlpha(bigTextItem.alpha);
        bigTextPaint.setTypeface(bigTextItem.typeface);

        TextPaint smallTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        smallTextPaint.setTextSize(this.smallTextPaint.getTextSize() * scale);
        smallTextPaint.setColor(smallTextItem.color);
        smallTextPaint.setAlpha(smallTextItem.alpha);
        smallTextPaint.setTypeface(smallTextItem.typeface);

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        //处理big文本的数据
        float bigTextWidth =  bigTextPaint.measureText(strBig, 0, strBig.length());
        float bigTextHeight = bigTextPaint.descent() - bigTextPaint.ascent();

        Bitmap bigTextBmp = Bitmap.createBitmap(bmpWidth, (int)bigTextHeight, Bitmap.Config.ARGB_8888);

        Canvas bigTextCanvas = new Canvas(bigTextBmp);
        float bigTextMeasureY = (bigTextBmp.getHeight() - bigTextHeight)/2f - bigTextPaint.ascent();

        //处理small 文本的数据
        float smallTextWidth = smallTextPaint.measureText(strSmall, 0, strSmall.length());
        float smallTextHeight = smallTextPaint.descent() - smallTextPaint.ascent();
        float smallTextMeasureY = (bigTextBmp.getHeight() - smallTextHeight)/2f - smallTextPaint.ascent();

        bigTextCanvas.drawText(strBig, (bmpWidth - bigTextWidth) / 2f, bigTextMeasureY, bigTextPaint);
        bigTextCanvas.drawRect(new RectF(0f,(bigTextHeight - smallTextHeight) / 2,bmpWidth,(bigTextHeight + smallTextHeight) / 2),clearPaint);

        bigTextCanvas.drawText(strSmall, (bmpWidth - smallTextWidth) / 2f, smallTextMeasureY, smallTextPaint);

        // The vertical placement follows onDraw: the strip is centered in the output height, then
        // shifted by the scaled offset.
        int measureBigTextY = (int) ((bmpHeight - bigTextHeight) / 2);
        canvas.drawBitmap(bigTextBmp,0f,measureBigTextY  + curViewCenterOffsetY * scale, bmpPaint);

    }


}
