/*
 * Crop editing. The activity loads the source through EditorExit, passes it to a CropView that
 * fills the image area, and on accept cuts the bitmap at that view's crop rectangle. CropView
 * keeps the rectangle in photo pixels. On every draw and touch it converts between photo and view
 * coordinates with imageRect (the photo fitted and centred) and scale. ACTION_DOWN decides whether
 * a gesture drags a corner, moves the whole rectangle or does nothing, and MOVE and UP then apply
 * that choice and redraw.
 */
package com.brinedor.fotoproedit.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.R;

/**
 * Crop: the photo with a rectangle over it. A corner dragged moves that corner, a drag inside
 * moves the whole rectangle. Accept keeps the pixels inside the rectangle.
 */
public class ProEditCropActivity extends FullscreenActivity implements ProEidtActionBarView.ActionBarAcceptListener {
    public static final String directShareExtra = "DIRECT_SHARE";

    private boolean shareMode;
    private boolean directToSave;
    private Bitmap sourceBitmap;
    /**
     * Left package-visible so that onAccept and getCropRect can read its live crop rectangle
     * directly.
     */
    CropView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proedit_crop);
        ProEidtActionBarView actionBarView = (ProEidtActionBarView) findViewById(R.id.proEidtActionBarView1);
        actionBarView.setActionBarTitle(getString(R.string.ui_proedit_main_edit));
        actionBarView.setOnAcceptListener(this);
        shareMode = getIntent().getBooleanExtra(directShareExtra, false);
        directToSave = getIntent().getBooleanExtra("KISDERECTEDTOSAVE_STRING", false);
        cropView = new CropView(this);
        ((FrameLayout) findViewById(R.id.ly_imgae_area)).addView(cropView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        EditorExit.loadSource(getIntent(), new EditorExit.SourceListener() {
            @Override
            public void onSourceLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    finish();
                    return;
                }
                sourceBitmap = bitmap;
                // setBitmap also resets the crop rectangle to the whole photo.
                cropView.setBitmap(bitmap);
            }
        });
    }

    /** The chosen rectangle, in photo pixels. */
    public Rect getCropRect() {
        // Returns a copy, so callers can't change the rectangle the view is still editing.
        return new Rect(cropView.crop);
    }

    @Override
    public void onAccept() {
        if (sourceBitmap == null) {
            return;
        }
        Rect r = cropView.crop;
        // Because crop is already in photo pixels, it maps straight onto the sub-region arguments
        // of createBitmap.
        Bitmap result = Bitmap.createBitmap(sourceBitmap, r.left, r.top, r.width(), r.height());
        EditorExit.accept(this, result, shareMode, directToSave);
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Shows the photo fitted in the view and the crop rectangle; the rectangle is in photo pixels. */
    static class CropView extends View {
        /**
         * The smallest width and height, in photo pixels, that a corner drag leaves the rectangle.
         */
        private static final int MIN_SIZE = 16;
        Bitmap bitmap;
        final Rect crop = new Rect();
        private final Paint shade = new Paint();
        private final Paint frame = new Paint();
        /**
         * Corner indexes are 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right, with -1
         * for none. An even index moves the left edge and an index below 2 moves the top edge.
         */
        private int corner = -1;
        private boolean moving;
        /**
         * The view position matching the move last applied to the rectangle, which is not always
         * the last touch position.
         */
        private float lastX, lastY;

        CropView(Context context) {
            super(context);
            shade.setColor(0x99000000);
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(3);
        }

        void setBitmap(Bitmap b) {
            bitmap = b;
            crop.set(0, 0, b.getWidth(), b.getHeight());
            invalidate();
        }

        /** Where the photo is drawn in the view. */
        RectF imageRect() {
            // A single scale makes the photo fit inside the view. For a 1000x800 view and a
            // 4000x2000 photo, the scale is min(0.25, 0.4) = 0.25, so the photo is drawn at
            // 1000x500 from top 150.
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
            float l = (getWidth() - w) / 2, t = (getHeight() - h) / 2;
            return new RectF(l, t, l + w, t + h);
        }

        private float scale() {
            // View pixels per photo pixel, the same along both axes because imageRect uses one
            // factor.
            return imageRect().width() / bitmap.getWidth();
        }

        /** The crop rectangle in view coordinates. */
        RectF viewCrop() {
            RectF img = imageRect();
            float s = scale();
            // With the photo at left 0 and scale 0.25, a crop left of 400 photo pixels lands 100
            // view pixels in.
            return new RectF(img.left + crop.left * s, img.top + crop.top * s, img.left + crop.right * s, img.top + crop.bottom * s);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Before setBitmap is called there is nothing to draw, and imageRect would fail
            // without a bitmap.
            if (bitmap == null) {
                return;
            }
            RectF img = imageRect();
            RectF c = viewCrop();
            canvas.drawBitmap(bitmap, null, img, null);
            // The shade is drawn as four bands. The top and bottom bands span the full photo
            // width, while the left and right bands cover only the rectangle's height, so no area
            // is darkened twice.
            canvas.drawRect(img.left, img.top, img.right, c.top, shade);
            canvas.drawRect(img.left, c.bottom, img.right, img.bottom, shade);
            canvas.drawRect(img.left, c.top, c.left, c.bottom, shade);
            canvas.drawRect(c.right, c.top, img.right, c.bottom, shade);
            canvas.drawRect(c, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) {
                return false;
            }
            float x = event.getX(), y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    RectF c = viewCrop();
                    // The order of this array matches the corner index rules used in ACTION_MOVE.
                    float[][] corners = {{c.left, c.top}, {c.right, c.top}, {c.left, c.bottom}, {c.right, c.bottom}};
                    // The grab radius is 24 density-independent pixels.
                    float touch = 24 * getResources().getDisplayMetrics().density;
                    corner = -1;
                    // The loop has no break, so when a small rectangle puts several corners within
                    // reach, the highest matching index wins.
                    for (int i = 0; i < 4; i++) {
                        if (Math.abs(corners[i][0] - x) <= touch && Math.abs(corners[i][1] - y) <= touch) {
                            corner = i;
                        }
                    }
                    // A touch inside the rectangle but away from the corners moves it. A touch
                    // outside leaves both corner and moving unset, so the MOVE events that follow
                    // change nothing.
                    moving = corner < 0 && c.contains(x, y);
                    lastX = x;
                    lastY = y;
                    // Returning true on DOWN is what makes the view receive the MOVE and UP events
                    // that follow.
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    RectF img = imageRect();
                    float s = scale();
                    // The touch is held to the drawn photo before being turned into photo pixels.
                    // At left 0 and scale 0.25, x=600 gives 2400.
                    int px = Math.round((Math.max(img.left, Math.min(img.right, x)) - img.left) / s);
                    int py = Math.round((Math.max(img.top, Math.min(img.bottom, y)) - img.top) / s);
                    if (corner >= 0) {
                        // The left edge stays at least MIN_SIZE from the right. With right at
                        // 1000, a drag to 995 sets left to 984.
                        if (corner % 2 == 0) crop.left = Math.min(px, crop.right - MIN_SIZE);
                        else crop.right = Math.max(px, crop.left + MIN_SIZE);
                        if (corner < 2) crop.top = Math.min(py, crop.bottom - MIN_SIZE);
                        else crop.bottom = Math.max(py, crop.top + MIN_SIZE);
                    } else if (moving) {
                        // The finger's travel is converted to photo pixels and then limited so the
                        // rectangle can't leave the photo.
                        int dx = Math.round((x - lastX) / s), dy = Math.round((y - lastY) / s);
                        dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
                        dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
                        crop.offset(dx, dy);
                        // lastX and lastY advance only by the distance actually applied. Rounding
                        // remainders therefore carry over, and after hitting an edge the finger
                        // must come back past that point before the rectangle moves again.
                        lastX += dx * s;
                        lastY += dy * s;
                    }
                    invalidate();
                    return true;
            }
            // Other actions, such as cancel, fall through to the default View handling.
            return super.onTouchEvent(event);
        }
    }
}
