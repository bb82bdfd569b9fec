/*
 * Draws a white outline over a camera preview around one detected face. Callers pass the face and
 * a size through setFaces and a rotation through setDisplayOrientation. On each redraw a matrix
 * maps the face rectangle from camera driver space into view pixels before it is stroked.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ViewFinderView extends View {
	private static final String TAG = "facedetection";

	private int mDisplayOrientation;
	private int mOrientation;
	Paint paint = new Paint();
	Camera.Face face = new Camera.Face();
	Matrix matrix = new Matrix();
	private int viewWidth = 0;
	private int viewHeight = 0;

	RectF rect = new RectF();

	public ViewFinderView(Context context) {
		this(context, null);
	}

	public ViewFinderView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}

	private void dumpRect(RectF r, String msg) {
		Log.v(TAG, msg + "=(" + r.left + "," + r.top + "," + r.right + "," + r.bottom + ")");
	}

	public void onDraw(Canvas canvas) {
		canvas.drawARGB(0, 0, 0, 0);
		System.out.print("viewFinderView:" + getWidth() + "," + getHeight());
		// Nothing is drawn until setFaces has passed a nonzero width and height, though the matrix
		// itself is built from the view's own size.
		if (this.face != null && this.viewWidth != 0 && this.viewHeight != 0) {
			prepareMatrix(this.matrix, mDisplayOrientation, this.getWidth(), this.getHeight());

			rect.set(this.face.rect);

			dumpRect(rect, "before");
			this.matrix.mapRect(rect);
			dumpRect(rect, "after");

			canvas.drawRect(rect, paint);
			super.onDraw(canvas);
		}
	}

	/**
	 * No invalidate is issued here, so the new rotation takes effect on the next redraw.
	 */
	public void setDisplayOrientation(int mDisplayOrientation) {
		this.mDisplayOrientation = mDisplayOrientation;
	}

	public void setOrientation(int mOrientation) {
		this.mOrientation = mOrientation;
		invalidate();
	}

	public void setFaces(Camera.Face face, int w, int h) {
		this.face = face;
		this.viewWidth = w;
		this.viewHeight = h;
		invalidate();
	}

	public static void prepareMatrix(Matrix matrix, int rotate, int viewWidth, int viewHeight) {
		// Rotation comes first so it turns about the driver origin, which is the centre of the
		// frame, before scaling and shifting.
		matrix.setRotate(rotate);
		// Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
		// UI coordinates range from (0, 0) to (width, height).
		matrix.postScale((float) viewWidth / 2000f, (float) viewHeight / 2000f);
		// For a 1000 by 500 view with no rotation, driver point (-1000,-1000) scales to
		// (-500,-250) and shifts to (0,0), while (1000,1000) lands on (1000,500).
		matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
	}

}
