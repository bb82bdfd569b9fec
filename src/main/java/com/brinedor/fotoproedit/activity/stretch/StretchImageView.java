package com.brinedor.fotoproedit.activity.stretch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.BodyStretchDrawable;
import unnamed.RectFitter;

/**
 * Shows the photo with a band between two draggable lines (BodyStretchDrawable). Once editing
 * starts, the slider value (-50..50) stretches that band along the stretch direction by up to
 * half its length, or, in slim mode, narrows the middle of the rows in the band (the body) by up
 * to half. The band of a horizontal stretch is drawn by the same drawable turned a quarter.
 */
public class StretchImageView extends View {
    private Bitmap bitmap;
    private Bitmap previewSource;
    private Bitmap preview;
    private final RectF imageRect = new RectF();
    /** Maps the band drawable's space to the view; identity for a vertical stretch. */
    private final Matrix toView = new Matrix();
    private final Matrix toBand = new Matrix();
    private final BodyStretchDrawable band;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean vertical = true;
    private boolean slim = false;
    private boolean editing = false;
    private int value;
    private int padX, padY;
    private int dragging;
    private float lastY;

    public StretchImageView(Context context) {
        this(context, null);
    }

    public StretchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        band = new BodyStretchDrawable(context);
        band.setHintVisible(true);
    }

    /** Shows the drawable's bitmap fitted in the view less padX/padY on each side; the band starts anew. */
    public void setDrawable(Drawable drawable, int padX, int padY) {
        bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        this.padX = padX;
        this.padY = padY;
        redisplayLineDrawable();
        layoutImage();
    }

    /** Slim mode narrows the band's rows instead of stretching the band. */
    public void setSlimMode(boolean slim) {
        this.slim = slim;
        invalidate();
    }

    public void changeStretchStyleVertical(boolean vertical) {
        this.vertical = vertical;
        redisplayLineDrawable();
        layoutImage();
    }

    /** Starts editing: the band is fixed and the preview follows the slider. */
    public void startCropImage() {
        if (bitmap == null || bitmap.isRecycled() || imageRect.isEmpty()) {
            return;
        }
        dropPreview();
        previewSource = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(imageRect.width())),
                Math.max(1, Math.round(imageRect.height())), true);
        preview = previewSource;
        value = 0;
        editing = true;
        invalidate();
    }

    public void stretchWithSliderValue(int value) {
        this.value = value;
        if (!editing) {
            return;
        }
        Bitmap next = render(previewSource, value);
        if (preview != previewSource) {
            preview.recycle();
        }
        preview = next != null ? next : previewSource;
        invalidate();
    }

    /** The source with the current value applied at full size, or null when nothing changes. */
    public Bitmap getSaveBitmap(Bitmap source) {
        if (value == 0 || source == null || source.isRecycled()) {
            return null;
        }
        return render(source, value);
    }

    /** Leaves editing and shows the photo with its band lines again. */
    public void redisplayLineDrawable() {
        editing = false;
        value = 0;
        dropPreview();
        invalidate();
    }

    /** Lets go of the photo and recycles the previews; the photo itself stays its owner's. */
    public void recycleImage() {
        dropPreview();
        bitmap = null;
        editing = false;
        invalidate();
    }

    private void dropPreview() {
        if (preview != null && preview != previewSource) {
            preview.recycle();
        }
        if (previewSource != null) {
            previewSource.recycle();
        }
        preview = null;
        previewSource = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        if (bitmap == null || getWidth() <= 2 * padX || getHeight() <= 2 * padY) {
            imageRect.setEmpty();
            invalidate();
            return;
        }
        imageRect.set(RectFitter.fit(new Rect(padX, padY, getWidth() - padX, getHeight() - padY),
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight())));
        toView.reset();
        if (!vertical) {
            // band space (x, y) shows at view (y, height - x): its lines run down the view
            toView.setRotate(-90);
            toView.postTranslate(0, getHeight());
        }
        toView.invert(toBand);
        RectF bounds = new RectF(imageRect);
        toBand.mapRect(bounds);
        Rect r = new Rect();
        bounds.round(r);
        band.setBounds(r);
        band.setVertical(true);
        invalidate();
    }

    /** Start and end of the band along the stretch direction, as fractions of the photo. */
    private float[] bandFractions() {
        float length = Math.max(1, band.getBounds().height());
        return new float[]{band.getStartOffset() / length, band.getEndOffset() / length};
    }

    private Bitmap render(Bitmap src, int value) {
        float[] f = bandFractions();
        int w = src.getWidth(), h = src.getHeight();
        int len = vertical ? h : w;
        int a = Math.round(f[0] * len), b = Math.round(f[1] * len);
        if (b <= a) {
            return null;
        }
        if (slim) {
            if (vertical) {
                return slim(src, a, b, value / 100f);
            }
            // a quarter turn makes column x row x, so the band's columns are slimmed as rows
            Matrix turn = new Matrix();
            turn.setRotate(90);
            Bitmap turned = Bitmap.createBitmap(src, 0, 0, w, h, turn, true);
            Bitmap slimmed = slim(turned, a, b, value / 100f);
            turned.recycle();
            turn.setRotate(-90);
            Bitmap back = Bitmap.createBitmap(slimmed, 0, 0, slimmed.getWidth(), slimmed.getHeight(), turn, true);
            slimmed.recycle();
            return back;
        }
        int newBand = Math.round((b - a) * (1 + value / 100f));
        int outLen = len - (b - a) + newBand;
        Bitmap out = vertical ? Bitmap.createBitmap(w, outLen, Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(outLen, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        int[] from = {0, a, b, len};
        int[] to = {0, a, a + newBand, outLen};
        for (int i = 0; i < 3; i++) {
            if (from[i + 1] <= from[i] || to[i + 1] <= to[i]) {
                continue;
            }
            Rect s = vertical ? new Rect(0, from[i], w, from[i + 1]) : new Rect(from[i], 0, from[i + 1], h);
            Rect d = vertical ? new Rect(0, to[i], w, to[i + 1]) : new Rect(to[i], 0, to[i + 1], h);
            canvas.drawBitmap(src, s, d, paint);
        }
        return out;
    }

    /**
     * Rows a..b: the middle half of each row is narrowed by amount (most at the band's middle,
     * none at its lines) and the outer quarters widen to keep the row's width.
     */
    private Bitmap slim(Bitmap src, int a, int b, float amount) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        int w = src.getWidth();
        int q1 = w / 4, q3 = w - w / 4;
        for (int y = a; y < b; y++) {
            float t = (y - a + 0.5f) / (b - a);
            float middle = (q3 - q1) * (1 - amount * (float) Math.sin(Math.PI * t));
            float left = (w - middle) / 2;
            canvas.drawBitmap(src, new Rect(0, y, q1, y + 1), new RectF(0, y, left, y + 1), paint);
            canvas.drawBitmap(src, new Rect(q1, y, q3, y + 1), new RectF(left, y, left + middle, y + 1), paint);
            canvas.drawBitmap(src, new Rect(q3, y, w, y + 1), new RectF(left + middle, y, w, y + 1), paint);
        }
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editing && preview != null) {
            canvas.drawBitmap(preview, null, RectFitter.fit(new Rect(padX, padY, getWidth() - padX, getHeight() - padY),
                    new Rect(0, 0, preview.getWidth(), preview.getHeight())), paint);
        } else if (bitmap != null && !bitmap.isRecycled() && !imageRect.isEmpty()) {
            canvas.drawBitmap(bitmap, null, imageRect, paint);
            canvas.save();
            canvas.concat(toView);
            band.draw(canvas);
            canvas.restore();
        }
    }

    /** Outside editing, a line is dragged by its handle. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editing || bitmap == null || imageRect.isEmpty()) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        toBand.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = band.getStartHandleRect().contains((int) p[0], (int) p[1]) ? 1
                        : band.getEndHandleRect().contains((int) p[0], (int) p[1]) ? 2 : 0;
                lastY = p[1];
                return dragging != 0;
            case MotionEvent.ACTION_MOVE:
                int dy = Math.round(p[1] - lastY);
                if (dragging == 1) {
                    band.moveStartBy(dy);
                } else if (dragging == 2) {
                    band.moveEndBy(dy);
                }
                lastY += dy;
                invalidate();
                return true;
            default:
                dragging = 0;
                return true;
        }
    }
}
