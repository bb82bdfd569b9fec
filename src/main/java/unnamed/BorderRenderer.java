/*
 * Draws a decorative frame around a bitmap. The frame is built from eight pieces taken from a
 * TBorderRes: four corners placed at the edges and four sides tiled between them. computeScale
 * finds the factor that fits the image inside the 2048-pixel reference frame minus the resource's
 * inner margins. renderBorderScaled draws the frame into its own bitmap at a reduced resolution.
 * applyBorder copies the image into a larger canvas with the margins around it, stretches the
 * frame over that canvas, and retries at coarser resolutions after an OutOfMemoryError.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calmedex.ResourceOnlineLibrary.border.TBorderRes;
import com.calmedex.application.CalmedexApplication;

public class BorderRenderer {

	/**
	 * Side length of the reference frame in which the resource's inner margins are measured. It is
	 * static and not final, so every render shares it.
	 */
	static int baseSize = 2048;

	/**
	 * Returns the smaller of the width and height ratios, so the scaled bitmap fits the frame
	 * interior both ways. Example: margins 100+100 horizontal and 150+150 vertical on a 1000x600
	 * bitmap give scaleByW = 1848/1000 = 1.848 and scaleByH = 1748/600 ≈ 2.913, so the result is
	 * 1.848.
	 */
	protected static float computeScale(Bitmap targetBitmap, TBorderRes border)
	{
		int bitmapw = targetBitmap.getWidth();
		int bitmaph = targetBitmap.getHeight();

		float scaleByW = (float)(baseSize - border.getInnerPx() - border.getInnerPx2()) / bitmapw;
		float scaleByH = (float)(baseSize - border.getInnerPy() - border.getInnerPy2()) / bitmaph;

		// When the two ratios are equal, either branch returns the same value.
		if (! (scaleByW < scaleByH)) {
			return scaleByH;
		}
		else {
			return scaleByW;
		}
	}

	/**
	 * Builds the frame at 1/(2*scale) of the reference size. It returns null if any piece is
	 * missing or recycled, or if drawing runs out of memory. The createBitmap call sits outside
	 * the try, so an OutOfMemoryError there reaches applyBorder, which retries at a coarser scale.
	 */
	protected static Bitmap renderBorderScaled(Context ctx, Bitmap targetBitmap, TBorderRes border, int scale)
	{
		int bitmapw = targetBitmap.getWidth();
		int bitmaph = targetBitmap.getHeight();

		// caculate the border's output bitmap size (assume target bitmap is bigger size)
		int outw = 0;
		int outh = 0;
		// The longer output side is maxLen. It is 1024/scale, or the resource's map size divided
		// by scale when that is set.
		int maxLen = baseSize / 2 / scale;
		CalmedexApplication.getInstance();
		if (CalmedexApplication.isLowMemoryDevice()) {
			maxLen = baseSize / 2 / scale;
		}
		if (border.getMapSize() > 0) {
			maxLen = border.getMapSize() / scale;
		}		

		// Scale is doubled before the short side is computed, so that side is also halved from
		// frame units. Example: scale 1 with the 1000x600 case gives outw = 1024 and outh =
		// (int)(600*1.848 + 300) / 2 = 1408 / 2 = 704.
		scale *= 2;

		float ratio = computeScale(targetBitmap, border);
		if (bitmapw > bitmaph) {
			outw = maxLen;

			// border png's canvas size == target bitmap * scale + inner margin * 2
			outh = (int) ((float)bitmaph * ratio + border.getInnerPy() + border.getInnerPy2()) / scale;
		}
		else {
			outh = maxLen;
			outw = (int) ((float)bitmapw * ratio + border.getInnerPx() + border.getInnerPx2()) / scale;
		}


		// This factor maps the baseSize frame to output pixels, e.g. 1024/2048 = 0.5 halves every
		// piece. With a map size, maxLen is it divided by scale, so the factor is 1.0 at scale 1.
		float borderScale = (float)maxLen / (float)baseSize;
		if (border.getMapSize() > 0) {
			borderScale = (float)maxLen / (float)border.getMapSize();
		}

		// ARGB_8888 keeps the alpha channel, so areas outside the pieces stay transparent when the
		// frame is drawn over the image.
		Bitmap borderBitmap = Bitmap.createBitmap(outw, outh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(borderBitmap);
		Paint paint = new Paint();

		try {

			// four corner
			Bitmap cornerbitmap = border.getLeftTopCornorBitmap();
			// Each piece is checked the same way. On a missing piece, the partly drawn frame is
			// freed and null is returned.
			if (cornerbitmap == null || cornerbitmap.isRecycled()) {
				if (borderBitmap != null && !borderBitmap.isRecycled()) {
					borderBitmap.recycle();
				}
				borderBitmap = null;
				return borderBitmap;
			}

			int rectw = scaleRound(cornerbitmap.getWidth(), borderScale);
			int recth = scaleRound(cornerbitmap.getHeight(), borderScale);
			// The scaled corner sizes are kept so that the sides can start and end exactly at the
			// corners.
			int leftTopW = rectw;
			int leftTopH = recth;
			Rect rect = new Rect(0, 0, rectw, recth);
			canvas.drawBitmap(cornerbitmap, null, rect, paint);
			cornerbitmap.recycle();


			cornerbitmap = border.getLeftBottomCornorBitmap();
			if (cornerbitmap == null || cornerbitmap.isRecycled()) {
				if (borderBitmap != null && !borderBitmap.isRecycled()) {
					borderBitmap.recycle();
				}
				borderBitmap = null;
				return borderBitmap;
			}

			int acc_x = 0;
			int acc_y = 0;
			rectw = scaleRound(cornerbitmap.getWidth(), borderScale);
			recth = scaleRound(cornerbitmap.getHeight(), borderScale); 
			int leftBottomW = rectw;
			int leftBottomH = recth;
			// The bottom-left corner is anchored to the bottom edge. The right-hand corners below
			// are anchored to the right edge in the same way.
			int dy = outh - recth;
			rect = new Rect(acc_x, dy, (acc_x + rectw), (dy + recth));
			canvas.drawBitmap(cornerbitmap, null, rect, null);
			cornerbitmap.recycle();

			cornerbitmap = border.getRightTopCornorBitmap();
			if (cornerbitmap == null || cornerbitmap.isRecycled()) {
				if (borderBitmap != null && !borderBitmap.isRecycled()) {
					borderBitmap.recycle();
				}
				borderBitmap = null;
				return borderBitmap;
			}

			int dx = outw - scaleRound(cornerbitmap.getWidth(), borderScale);
			rectw = scaleRound(cornerbitmap.getWidth(), borderScale);
			recth = scaleRound(cornerbitmap.getHeight(), borderScale); 
			int rightTopW = rectw;
			int rightTopH = recth;
			rect = new Rect(dx, acc_y, (dx + rectw), (acc_y + recth));
			canvas.drawBitmap(cornerbitmap, null, rect, null);
			cornerbitmap.recycle();

			cornerbitmap = border.getRightBottomCornorBitmap();
			if (cornerbitmap == null || cornerbitmap.isRecycled()) {
				if (borderBitmap != null && !borderBitmap.isRecycled()) {
					borderBitmap.recycle();
				}
				borderBitmap = null;
				return borderBitmap;
			}

			dx = outw - scaleRound(cornerbitmap.getWidth(), borderScale);
			dy = outh - scaleRound(cornerbitmap.getHeight(), borderScale);
			rectw = scaleRound(cornerbitmap.getWidth(), borderScale);
			recth = scaleRound(cornerbitmap.getHeight(), borderScale); 
			int rightBottomW = rectw;
			int rightBottomH = recth;
			rect = new Rect(dx, dy, (dx + rectw), (dy + recth));
			canvas.drawBitmap(cornerbitmap, null, rect, null);
			cornerbitmap.recycle();


			// four sides
			Bitmap sidebitmap = border.getLeftBitmap();
			if (sidebitmap == null || sidebitmap.isRecycled()) {
				if (borderBitmap != null && !borderBitmap.isRecycled()) {
					borderBitmap.recycle();
				}
				borderBitmap = null;
				return borderBitmap;
			}

			acc_x = 0;
			int acc_h = leftTopH;

			rectw = scaleRound(sidebitmap.getWidth(), borderScale);
			recth = scaleRound(sidebitmap.getHeight(), borderScale);

			// This is the gap between the top-left and bottom-left corners. When it is zero or
			// negative the corners meet, so the side is skipped but still recycled.
			int sideLen = outh - acc_h - leftBottomH;
			if (sideLen > 0) {

				// vertical tile
				Bitmap vBitmap = tileVertical(sidebitmap, sideLen, rectw, recth);

				if(vBitmap != sidebitmap)
					sidebitmap.recycle();

				// The tiled strip's height was rounded to whole tiles, so the destination of
				// exactly sideLen stretches or squeezes it to close the gap.
				rect = new Rect(acc_x, acc_h, (acc_x + rectw), (acc_h + sideLen));
				canvas.drawBitmap(vBitmap, null, rect, null);

				vBitmap.recycle();
			} else {
				sidebitmap.recycle();
			}

			sidebitmap = border.getTopBitmap();
			if (sidebitmap == null || sidebitmap.isRecycled()) {
				if (borderBitmap != null && !borderBitmap.isRecycled()) {
					borderBitmap.recycle();
				}
				borderBitmap = null;
				return borderBitmap;
			}

			recth = scaleRound(sidebitmap.getHeight(), borderScale);
			rectw = scaleRound(sidebitmap.getWidth(), borderScale);
			acc_x = leftTopW;
			acc_h = 0;
			// The top side runs between the two top corners and is sized by their scaled widths.
			sideLen = outw - acc_x - rightTopW;
			if (sideLen > 0) {

				// horizontal tile
				Bitmap hBitmap = tileHorizontal(sidebitmap, sideLen, rectw, recth); 
				if(hBitmap != sidebitmap)
					sidebitmap.recycle();

				rect = new Rect(acc_x, acc_h, (acc_x + sideLen), acc_h + recth);
				canvas.drawBitmap(hBitmap, null, rect, null);

				hBitmap.recycle();
			} else {
				sidebitmap.recycle();
			}

			sidebitmap = border.getRightBitmap();
			if (sidebitmap == null || sidebitmap.isRecycled()) {
				if (borderBitmap != null && !borderBitmap.isRecycled()) {
					borderBitmap.recycle();
				}
				borderBitmap = null;
				return borderBitmap;
			}

			acc_h = rightTopH;
			rectw = scaleRound(sidebitmap.getWidth(), borderScale);
			recth = scaleRound(sidebitmap.getHeight(), borderScale);
			dx = outw - rectw;
			// The right side runs from below the top-right corner to above the bottom-right
			// corner, flush with the right edge.
			sideLen = outh - acc_h - rightBottomH;
			if (sideLen > 0) {

				// vertical tile
				Bitmap vBitmap = tileVertical(sidebitmap, sideLen, rectw, recth);
				if(vBitmap != sidebitmap)
					sidebitmap.recycle();

				rect = new Rect(dx, acc_h, dx + rectw, acc_h + sideLen);
				canvas.drawBitmap(vBitmap, null, rect, null);

				vBitmap.recycle();
			} else {
				sidebitmap.recycle();
			}
			sidebitmap = border.getBottomBitmap();
			if (sidebitmap == null || sidebitmap.isRecycled()) {
				if (borderBitmap != null && !borderBitmap.isRecycled()) {
					borderBitmap.recycle();
				}
				borderBitmap = null;
				return borderBitmap;
			}

			rectw = scaleRound(sidebitmap.getWidth(), borderScale);
			recth = scaleRound(sidebitmap.getHeight(), borderScale);
			dy = outh - recth;
			acc_x = leftBottomW;
			// The bottom side spans from the bottom-left corner's width to the bottom-right
			// corner's width, flush with the bottom edge.
			sideLen = outw - acc_x - rightBottomW;
			if (sideLen > 0) {

				// horizontal tile
				Bitmap hBitmap = tileHorizontal(sidebitmap, sideLen, rectw, recth); 
				if(hBitmap != sidebitmap)
					sidebitmap.recycle();

				rect = new Rect(acc_x, dy, acc_x + sideLen, dy + recth);
				canvas.drawBitmap(hBitmap, null, rect, null);

				hBitmap.recycle();
			} else {
				sidebitmap.recycle();
			}


		}
		catch (OutOfMemoryError e) {
			if (borderBitmap != null && !borderBitmap.isRecycled()) {
				borderBitmap.recycle();
			}
			borderBitmap = null;
		}

		return borderBitmap;
	}

	/**
	 * Returns a new bitmap that holds the image, padded by the margins and covered with the frame,
	 * or null if the target is missing. The caller owns the result. The target is not recycled
	 * here.
	 */
	public static Bitmap applyBorder(Context ctx, Bitmap targetBitmap, TBorderRes border)
	{
		if (targetBitmap == null || targetBitmap.isRecycled()) {
			return null;
		}

		Bitmap borderBitmap = null;

		// The border render is tried at scale 1, then 2, then 4. If all three fail, borderBitmap
		// stays null and the image is returned without a frame.
		try {
			borderBitmap = renderBorderScaled(ctx, targetBitmap, border, 1);
		} 
		catch (OutOfMemoryError e) {
			if (borderBitmap != null && !borderBitmap.isRecycled()) {
				borderBitmap.recycle();
			}
			borderBitmap = null;
			try {
				borderBitmap = renderBorderScaled(ctx, targetBitmap, border, 2);
			} 
			catch (OutOfMemoryError e2) {
				if (borderBitmap != null && !borderBitmap.isRecycled()) {
					borderBitmap.recycle();
				}
				borderBitmap = null;
				try {
					borderBitmap = renderBorderScaled(ctx, targetBitmap, border, 4);
				} 
				catch (OutOfMemoryError e3) {
					if (borderBitmap != null && !borderBitmap.isRecycled()) {
						borderBitmap.recycle();
					}
					borderBitmap = null;
				} // end catch renderborderscaled 4
			} // end catch renderborderscaled 2
		} // end catch renderborderscaled 1

		int bitmapw = targetBitmap.getWidth();
		int bitmaph = targetBitmap.getHeight();
		float scale = computeScale(targetBitmap, border);

		// calculate the margin size...
		int lm = (int)(border.getInnerPx()  / scale); 
		int tm = (int)(border.getInnerPy() / scale); 
		int rm = (int)(border.getInnerPx2() / scale); 
		int bm = (int)(border.getInnerPy2() / scale); 

		//caculate final bitmap size
		int finalW = lm + rm + bitmapw;
		int finalH = tm + bm + bitmaph;
		Bitmap finalImage = null;
		try {
			finalImage = Bitmap.createBitmap(finalW, finalH, BitmapConfigHelper.getConfig(CalmedexApplication.isLowMemoryDevice()));
		}
		catch (OutOfMemoryError e) {
			try {
				if (borderBitmap != null && !borderBitmap.isRecycled()) {
					borderBitmap.recycle();
					borderBitmap = null;
				}
				if (finalImage != null && !finalImage.isRecycled()) {
					finalImage.recycle();
				}

				borderBitmap = renderBorderScaled(ctx, targetBitmap, border, 2);
				finalImage = Bitmap.createBitmap(finalW, finalH, BitmapConfigHelper.getConfig(CalmedexApplication.isLowMemoryDevice()));
			} 			    
			catch (OutOfMemoryError e2) { // try the 4
				try {
					if (borderBitmap != null && !borderBitmap.isRecycled()) {
						borderBitmap.recycle();
						borderBitmap = null;
					}
					if (finalImage != null && !finalImage.isRecycled()) {
						finalImage.recycle();
					}

					borderBitmap = renderBorderScaled(ctx, targetBitmap, border, 4);
					finalImage = Bitmap.createBitmap(finalW, finalH, BitmapConfigHelper.getConfig(CalmedexApplication.isLowMemoryDevice()));
				} 			    
				catch(OutOfMemoryError e3){  // try the 8
					if (borderBitmap != null && !borderBitmap.isRecycled()) {
						borderBitmap.recycle();
					}
					if (finalImage != null && !finalImage.isRecycled()) {
						finalImage.recycle();
					}

					borderBitmap = renderBorderScaled(ctx, targetBitmap, border, 8);
					finalImage = Bitmap.createBitmap(finalW, finalH, BitmapConfigHelper.getConfig(CalmedexApplication.isLowMemoryDevice()));
				}

			}
		}

		Canvas canvas = new Canvas(finalImage);
		Paint paint = new Paint();
		// Filtering smooths the frame when a low-resolution render is stretched to the full size.
		paint.setFilterBitmap(true);

		// copy the target bitmap to the final bitmap.
		Rect pitmRect = new Rect(0, 0, bitmapw, bitmaph);
		Rect finalRect = new Rect(lm, tm, bitmapw + lm, bitmaph + tm);
		try {
			canvas.drawBitmap(targetBitmap, pitmRect, finalRect, paint);
		}
		catch (Exception e) { // 可能targetBitmap被回收
			return null;
		}
		// The frame is stretched over the whole final canvas, so it covers the image at any render
		// scale. It is recycled once drawn.
		pitmRect = new Rect(0, 0, finalW, finalH);
		if (borderBitmap != null && !borderBitmap.isRecycled()) {
			canvas.drawBitmap(borderBitmap, null, pitmRect, paint);
			borderBitmap.recycle();
		}

		return finalImage;
	}

	/**
	 * Returns a strip srcw wide made of whole copies of src, using the tile count whose total
	 * height is nearest to the request. Example: with srch 100, a height of 250 keeps 2 tiles (a
	 * tie stays rounded down) and gives 200, while 260 gives 3 tiles and 300. A srch of 0 throws
	 * ArithmeticException.
	 */
	private static Bitmap tileVertical(Bitmap src, int height, int srcw, int srch) {
		int tileCount = height / srch;
		int remainH = height % srch;

		// round height to the nearest multiple of srch
		if (remainH != 0) {
			int mergeLoss = (1+tileCount)*srch - height;
			int removeLoss = height - tileCount*srch;
			if (mergeLoss < removeLoss) tileCount += 1;
		}
		// With zero tiles, which happens when the height is under half a tile, the requested
		// height is kept and src is stretched into it once.
		height = tileCount * srch > 0 ? tileCount * srch : height;

		Bitmap alphaBitmap = Bitmap.createBitmap(srcw, height, Bitmap.Config.ARGB_8888);
		Canvas alphaCanvas = new Canvas(alphaBitmap);

		Rect rc = new Rect(0, 0, srcw, srch);
		Rect accRect = new Rect(0,0,srcw,height);
		if(tileCount == 0) 
		{
			alphaCanvas.drawBitmap(src,null, accRect,null);	
		}else{
			//draw bitmap here
			for(int i = 0; i<tileCount ;i++)
			{
				alphaCanvas.drawBitmap(src, null, rc, null);

				rc.top += srch;
				rc.bottom += srch;
			}
		}
		return alphaBitmap;	

	}


	/**
	 * Horizontal counterpart of tileVertical: the width is rounded to the nearest whole number of
	 * srcw tiles, and a zero count stretches src over the requested width.
	 */
	private static Bitmap tileHorizontal(Bitmap src, int width, int srcw, int srch) {
		int tileCount = width / srcw;
		int remainW = width % srcw;

		// round width to the nearest multiple of srcw
		if (remainW != 0) {
			int mergeLoss = (1+tileCount)*srcw - width;
			int removeLoss = width - tileCount*srcw;
			if (mergeLoss < removeLoss) tileCount += 1;
		}
		width = tileCount * srcw > 0 ? tileCount * srcw : width;

		Bitmap alphaBitmap = Bitmap.createBitmap(width, srch, Bitmap.Config.ARGB_8888);
		Canvas alphaCanvas = new Canvas(alphaBitmap);

		Rect rc = new Rect(0, 0, srcw, srch);
		Rect accRect = new Rect(0,0,width,srch);
		if(tileCount == 0) 
		{
			alphaCanvas.drawBitmap(src,null, accRect,null);		
		}else{
			//draw bitmap here
			for(int i = 0; i<tileCount ;i++)
			{
				alphaCanvas.drawBitmap(src, null, rc, null);

				rc.left += srcw;
				rc.right += srcw;
			}
		}
		return alphaBitmap;	

	}

	/**
	 * Rounds rx*by half up for non-negative values. Example: 37*0.5 = 18.5 truncates to 18, and
	 * the 0.5 remainder makes it 19.
	 */
	private static int scaleRound(int rx, float by) {
		int ret = (int)(rx * by);
		float off = (float)(by * rx) - ret;
		if (Math.abs(off) >= 0.5f) {
			ret += 1;
		}
		return ret;
	}

}
