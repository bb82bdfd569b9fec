/*
 * Draws two horizontal guide lines at startY and endY across the bounds, each with a handle image
 * near the right edge, and, when the hint is on, a translucent blue band between them with centred
 * hint text. Callers move the lines through setStartY, setEndY, moveStartBy or moveEndBy. Each of
 * these calls updateHandles, which swaps the handle images when the lines cross and clamps both
 * values into the vertical bounds. getStartOffset and getEndOffset give the upper and lower line
 * relative to the bounds. The handle rects give touch hit areas. Lines and handles are drawn only
 * in vertical mode.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

public class BodyStretchDrawable extends Drawable{
	private Drawable startHandleDrawable;
	private Drawable endHandleDrawable;
	private int startY;
	private int endY;
	private boolean vertical = true;
	private Paint linePaint = new Paint();
	private Paint areaPaint = new Paint();
	private Paint textPaint = new Paint();
	/**
	 * Size in dp, converted with dpToPx at each use; at density 2.0 it becomes 88 px.
	 */
	final int handleSize = 44;
	private Context context;
	private boolean hintVisible = false;

	public BodyStretchDrawable(Context c){
		// The setColor call below replaces this colour, so lines end up opaque white.
		linePaint.setARGB(90, 50, 50, 50);
        linePaint.setStrokeWidth(1);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        
        // An alpha of 80 out of 255 makes the band translucent, so the image beneath stays
        // visible.
        areaPaint.setARGB(80, 0, 0, 255);
        textPaint.setTextSize(DensityUtil.dip2px(CalmedexApplication.appContext,12)); 
        textPaint.setColor(Color.WHITE);
        context = c;
        loadHandleDrawables();
	}
	
	public void setVertical(boolean v){
		this.vertical = v;
		if (vertical) {
			// Needs the bounds to be set first. With top 100 and bottom 1100, startY becomes 650
			// and endY becomes 950. With empty bounds both become 0.
			startY = (int) (getBounds().top + (getBounds().bottom-getBounds().top) * 0.55);
			endY = (int) (getBounds().top + (getBounds().bottom-getBounds().top) * 0.85);
		}
		updateHandles();
	}
	
	private void loadHandleDrawables(){
		startHandleDrawable = context.getResources().getDrawable(R.drawable.btn_stretch_v1);
		endHandleDrawable = context.getResources().getDrawable(R.drawable.btn_stretch_v2);
	}
	
	/**
	 * Returns whichever line is higher on screen, so the result does not depend on which handle
	 * was dragged. For example, startY 900, endY 600 and top 100 give 500. Equal values take the
	 * else branch with the same result.
	 */
	public int getStartOffset(){
		int startOffset = 0;
		if (startY < endY) {
			if(vertical)
				startOffset = startY - getBounds().top;
			else
				startOffset = startY - getBounds().left;
		}else {
			if(vertical)
				startOffset = endY - getBounds().top;
			else
				startOffset = endY - getBounds().left;
		}
		
		return startOffset;
	}
	
	/**
	 * Mirror of getStartOffset: returns the lower line. With startY 900, endY 600 and top 100 it
	 * gives 800.
	 */
	public int getEndOffset(){
		int endOffset = 0;
		if (startY > endY) {
			if(vertical)
				endOffset = startY - getBounds().top;
			else
				endOffset = startY - getBounds().left;
		}else {
			if(vertical)
				endOffset = endY - getBounds().top;
			else
				endOffset = endY - getBounds().left;
		}
		
		return endOffset;
	}
	
	public void setHintVisible(boolean v){
		this.hintVisible = v;
	}
	
	@Override
	public void draw(Canvas canvas) {
		int l = getBounds().left;
		int r = getBounds().right;
		
		if(hintVisible){
			// draw Areas
			String areaHint = context.getResources().getString(R.string.Adjust_blue_area_to_elongate_body);
			float hintTextWidth = textPaint.measureText(areaHint, 0, areaHint.length());
			float hintTextHeight = textPaint.descent() - textPaint.ascent();
			Rect areaRect = new Rect(l, startY, r, endY);
			canvas.drawRect(areaRect, areaPaint);
			// The text is drawn only when the band is at least one text line tall, so it never
			// spills past the lines.
			if (Math.abs(endY-startY) >= hintTextHeight) {
				// The y value is a baseline. Subtracting the negative ascent moves the centred box
				// top down to it. For example, startY 600, endY 900, text height 40 and ascent -30
				// give (1500-40)/2 + 30 = 760.
				canvas.drawText(areaHint, (r+l-hintTextWidth)/2, (startY+endY-hintTextHeight)/2 - textPaint.ascent(), textPaint);
			}
		}
		
		
		if (vertical) {
			// Draw Lines
			canvas.drawLine(l, startY, r-dpToPx(context,handleSize)+dpToPx(context, 12), startY, linePaint);
			canvas.drawLine(l, endY, r-dpToPx(context,handleSize)+dpToPx(context, 12), endY, linePaint);
			
			// Draw Handles
			startHandleDrawable.setBounds(r-dpToPx(context,handleSize)+dpToPx(context, 6), startY-dpToPx(context,handleSize)/2, 
					dpToPx(context, 6) + r, startY+dpToPx(context,handleSize)/2);
			// Each handle box is 44 dp square and centred on its line. It runs from r minus 38 dp
			// to r plus 6 dp, so it reaches 6 dp past the right bound.
			startHandleDrawable.draw(canvas);
			endHandleDrawable.setBounds(r-dpToPx(context,handleSize)+dpToPx(context, 6), endY-dpToPx(context,handleSize)/2, 
					dpToPx(context, 6) + r, endY+dpToPx(context,handleSize)/2);
			endHandleDrawable.draw(canvas);
		}
		
		
	}
	
	
	
    /**
     * The hit area runs from x 0 to right plus left and is 44 dp tall around startY, so a touch
     * anywhere across the width can grab the line.
     */
    public Rect getStartHandleRect(){
    	return new Rect(0, startY-dpToPx(context,handleSize)/2, getBounds().right+getBounds().left, 
    			startY+dpToPx(context,handleSize)/2);
    }
	
    public Rect getEndHandleRect(){
    	return new Rect(0, endY-dpToPx(context,handleSize)/2, getBounds().right+getBounds().left, 
    			endY+dpToPx(context,handleSize)/2);
    }
	
	@Override	
	public void setBounds(Rect bounds) {
		// Passes a copy, so later changes to the caller's Rect do not shift this drawable.
		super.setBounds(new Rect(bounds.left,bounds.top,bounds.right,bounds.bottom));
	}
	
	public void setStartY(int value){
		startY = value;
		updateHandles();
	}
	
	public void setEndY(int value){
		endY = value;
		updateHandles();
	}
	
	public void moveStartBy(int y){
		startY += y;
		updateHandles();
	}
	
	public void moveEndBy(int y){
		endY += y;
		updateHandles();
	}
	
	/**
	 * The handle images are reloaded on each call. When startY is below endY they are swapped, so
	 * the upper line always shows the v1 image. Clamping to top and bottom runs after the swap,
	 * and only in vertical mode.
	 */
	public void updateHandles(){
		if (vertical) {
			startHandleDrawable = context.getResources().getDrawable(R.drawable.btn_stretch_v1);
			endHandleDrawable = context.getResources().getDrawable(R.drawable.btn_stretch_v2);
			if (startY > endY) {
				startHandleDrawable = context.getResources().getDrawable(R.drawable.btn_stretch_v2);
				endHandleDrawable = context.getResources().getDrawable(R.drawable.btn_stretch_v1);
			}
			
			if (startY < getBounds().top) {
				startY = getBounds().top;
			}
			if (endY < getBounds().top) {
				endY = getBounds().top;
			}
			
			if (startY > getBounds().bottom) {
				startY = getBounds().bottom;
			}
			if (endY > getBounds().bottom) {
				endY = getBounds().bottom;
			}
		}
		
	}
	
	
	
	
	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		// 0 equals PixelFormat.UNKNOWN.
		return 0;
	}
	
	public int dpToPx(Context c,float dpValue) {
	    final float scale = c.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds to the nearest pixel: 44 dp at density 2.75 is
	    // 121.0, plus 0.5 is 121.5, which gives 121.
	    return (int) (dpValue * scale + 0.5f);
	}

}
