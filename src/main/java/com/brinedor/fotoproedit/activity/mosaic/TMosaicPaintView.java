/*
 * Keeps three copies of the photo: the untouched source, an int array of working pixels that
 * strokes change, and a result bitmap that mirrors the array. The result bitmap is what onDraw
 * shows and what getResultBitmap returns. setBrush precomputes a full-size effect array or a stamp
 * image from the source, and each dab copies effect pixels, the paint colour or the stamp into the
 * working pixels near the touch. Touch points are mapped to photo pixels through the same fitted
 * rectangle that drawing uses. Each stroke saves a copy of the working pixels for undo, and
 * refresh copies the array into the result bitmap and redraws. Until setBitmap has been called,
 * touches are ignored.
 */
package com.brinedor.fotoproedit.activity.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.calmedex.model.res.EResType;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Finger painting on the photo, done on the photo's pixels. Mosaic brushes copy a pixelated,
 * frosted or pattern version of the photo under the finger; paint brushes lay down a colour or
 * stamp the brush image along the stroke. Each stroke can be undone; reset brings back the photo.
 */
public class TMosaicPaintView extends View {
    /**
     * Each entry is a full copy of the pixels, so undo memory grows with photo size times this
     * cap.
     */
    private static final int MAX_UNDO = 10;

    private Bitmap source;
    private Bitmap result;
    private int[] pixels;
    private int[] effect;
    private Bitmap stamp;
    /**
     * Paint colour used when the brush has neither an effect nor a stamp.
     */
    private int color = 0xFFFF3B30;
    private int radius;
    private TMosaicResInfo brush;
    private final ArrayList<int[]> undoStack = new ArrayList<int[]>();
    private float lastX, lastY;

    public TMosaicPaintView(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) {
        source = bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        // The default radius scales with the photo: 1200x900 gives 900/30 = 30 pixels, and it is
        // never below 4.
        radius = Math.max(4, Math.min(w, h) / 30);
        undoStack.clear();
        // Rebuilds the brush's effect for the new photo, because the old one is sized to the
        // previous photo.
        if (brush != null) {
            setBrush(brush);
        }
        invalidate();
    }

    public void setPaintColor(int c) {
        color = c;
    }

    /** Brush radius in photo pixels. */
    public void setBrushRadius(int r) {
        radius = Math.max(1, r);
    }

    public TMosaicResInfo getBrush() {
        return brush;
    }

    /** Prepares what the brush lays down. */
    public void setBrush(TMosaicResInfo info) {
        brush = info;
        effect = null;
        stamp = null;
        // Without a photo only the brush is kept; setBitmap calls back here once a photo arrives.
        if (source == null || info == null || info.mPaintMode == null) {
            return;
        }
        int w = source.getWidth(), h = source.getHeight();
        // Block size for pixelation and blur: 1200x900 gives 900/40 = 22.
        int block = Math.max(4, Math.min(w, h) / 40);
        int[] src = new int[w * h];
        source.getPixels(src, 0, w, 0, 0, w, h);
        switch (info.mPaintMode) {
            case Mosaic_Normal:
                effect = pixelate(src, w, h, block);
                break;
            case Mosaic_Youhua:
                effect = pixelate(src, w, h, block * 2);
                break;
            case Mosaic_Maoboli:
                // A horizontal pass and then a vertical box pass, both of radius block, together
                // give a square box blur.
                effect = blur(blur(src, w, h, block, true), w, h, block, false);
                break;
            case Mosaic_Image:
                Bitmap pattern = loadImage(info, info.mSrcPath);
                // If the pattern fails to load, the normal pixelation is used instead.
                effect = pattern == null ? pixelate(src, w, h, block) : tile(pattern, w, h);
                break;
            case Paint_Array:
            case Paint_3D:
                stamp = loadImage(info, info.mSrcPath);
                break;
            // Any other mode leaves both effect and stamp null, so dabs lay down the plain colour.
            default:
                break;
        }
    }

    private Bitmap loadImage(TMosaicResInfo info, String path) {
        if (path == null) {
            return null;
        }
        try {
            // Network brushes and absolute paths are read as files; anything else is read from
            // assets.
            if (info.getResType() == EResType.NETWORK || path.startsWith("/")) {
                return BitmapFactory.decodeFile(path);
            }
            InputStream in = getContext().getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each block takes the colour of its centre pixel, clamped to the edge. Example with w = 10
     * and block 4: the block covering x 8..9 samples x = min(9, 10) = 9.
     */
    static int[] pixelate(int[] src, int w, int h, int block) {
        int[] out = new int[src.length];
        for (int by = 0; by < h; by += block) {
            for (int bx = 0; bx < w; bx += block) {
                int c = src[Math.min(h - 1, by + block / 2) * w + Math.min(w - 1, bx + block / 2)];
                for (int y = by; y < Math.min(h, by + block); y++) {
                    for (int x = bx; x < Math.min(w, bx + block); x++) {
                        out[y * w + x] = c;
                    }
                }
            }
        }
        return out;
    }

    /** One pass of a box blur, along rows or columns. */
    static int[] blur(int[] src, int w, int h, int r, boolean rows) {
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, cr = 0, cg = 0, cb = 0, n = 0;
                // Neighbours outside the photo are clamped to the edge pixel, so each sum has
                // exactly 2r+1 samples.
                for (int k = -r; k <= r; k++) {
                    int sx = rows ? Math.max(0, Math.min(w - 1, x + k)) : x;
                    int sy = rows ? y : Math.max(0, Math.min(h - 1, y + k));
                    int c = src[sy * w + sx];
                    a += c >>> 24;
                    cr += (c >> 16) & 0xff;
                    cg += (c >> 8) & 0xff;
                    cb += c & 0xff;
                    n++;
                }
                // Alpha is averaged like the colour channels, and each quotient stays within
                // 0..255.
                out[y * w + x] = ((a / n) << 24) | ((cr / n) << 16) | ((cg / n) << 8) | (cb / n);
            }
        }
        return out;
    }

    private static int[] tile(Bitmap pattern, int w, int h) {
        int pw = pattern.getWidth(), ph = pattern.getHeight();
        int[] p = new int[pw * ph];
        pattern.getPixels(p, 0, pw, 0, 0, pw, ph);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The pattern repeats by modulo and is made fully opaque.
                out[y * w + x] = p[(y % ph) * pw + (x % pw)] | 0xff000000;
            }
        }
        return out;
    }

    public Bitmap getResultBitmap() {
        return result;
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public void undo() {
        if (!undoStack.isEmpty()) {
            // The popped copy replaces the array outright, and the current content is discarded.
            pixels = undoStack.remove(undoStack.size() - 1);
            refresh();
        }
    }

    public void reset() {
        if (source != null) {
            // Copies the source back into the same array and drops all undo steps.
            source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
            undoStack.clear();
            refresh();
        }
    }

    private void refresh() {
        result.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        invalidate();
    }

    /** Where the photo is drawn in the view: fitted and centred. */
    private RectF imageRect() {
        // Needs the source set and the view laid out. Example: a 1080x1920 view and a 1200x900
        // photo give scale 0.9, a 1080x810 rect, and top (1920-810)/2 = 555.
        float scale = Math.min((float) getWidth() / source.getWidth(), (float) getHeight() / source.getHeight());
        float w = source.getWidth() * scale, h = source.getHeight() * scale;
        float l = (getWidth() - w) / 2, t = (getHeight() - h) / 2;
        return new RectF(l, t, l + w, t + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (result != null) {
            canvas.drawBitmap(result, null, imageRect(), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before a photo and a brush are set lets the touch pass to other views.
        if (source == null || brush == null) {
            return false;
        }
        RectF img = imageRect();
        float s = img.width() / source.getWidth();
        // The inverse of imageRect: the view point minus the rect's origin, divided by the scale,
        // gives photo pixels; points outside the photo are clipped later in dab.
        float x = (event.getX() - img.left) / s, y = (event.getY() - img.top) / s;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The snapshot is taken before the first dab, so undo restores the state before
                // this stroke; beyond MAX_UNDO the oldest snapshot is dropped.
                undoStack.add(pixels.clone());
                if (undoStack.size() > MAX_UNDO) {
                    undoStack.remove(0);
                }
                lastX = x;
                lastY = y;
                dab(x, y);
                refresh();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dist = (float) Math.hypot(x - lastX, y - lastY);
                // Dabs are spaced half a radius apart so that fast moves leave no gaps. Example:
                // radius 30 and distance 50 give step 15 and n = ceil(50/15) = 4 dabs at
                // 12.5-pixel intervals; a zero distance gives none.
                float step = Math.max(1f, radius / 2f);
                int n = (int) Math.ceil(dist / step);
                for (int i = 1; i <= n; i++) {
                    dab(lastX + (x - lastX) * i / n, lastY + (y - lastY) * i / n);
                }
                lastX = x;
                lastY = y;
                refresh();
                return true;
        }
        // Other actions, such as cancel, go to the default handling and leave the stroke as drawn.
        return super.onTouchEvent(event);
    }

    /** Lays the brush down once, centred on (cx, cy) in photo pixels. */
    private void dab(float cx, float cy) {
        int w = source.getWidth(), h = source.getHeight();
        // The brush's bounding box, clipped to the photo.
        int x0 = Math.max(0, (int) (cx - radius)), x1 = Math.min(w - 1, (int) (cx + radius));
        int y0 = Math.max(0, (int) (cy - radius)), y1 = Math.min(h - 1, (int) (cy + radius));
        int size = radius * 2;
        int[] stampPx = null;
        int sw = 0, sh = 0;
        if (stamp != null) {
            sw = stamp.getWidth();
            sh = stamp.getHeight();
            stampPx = new int[sw * sh];
            stamp.getPixels(stampPx, 0, sw, 0, 0, sw, sh);
        }
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                float dx = x - cx, dy = y - cy;
                int i = y * w + x;
                // Stamps fill the whole square box, scaled to 2*radius on each side, and blend by
                // their alpha; other brushes fill only the disc.
                if (stampPx != null) {
                    int sx = Math.min(sw - 1, Math.max(0, (int) ((dx + radius) * sw / size)));
                    int sy = Math.min(sh - 1, Math.max(0, (int) ((dy + radius) * sh / size)));
                    pixels[i] = over(pixels[i], stampPx[sy * sw + sx]);
                } else if (dx * dx + dy * dy <= radius * radius) {
                    // effect has the photo's size, so the same index picks the effect pixel under
                    // the brush.
                    pixels[i] = effect != null ? effect[i] : color;
                }
            }
        }
    }

    /**
     * Source-over blend by the top pixel's alpha that keeps the base alpha. Example: with a = 128,
     * a top red of 255 over a base red of 0 gives 255*128/255 = 128.
     */
    private static int over(int base, int top) {
        int a = top >>> 24;
        if (a == 0) {
            return base;
        }
        int r = (((top >> 16) & 0xff) * a + ((base >> 16) & 0xff) * (255 - a)) / 255;
        int g = (((top >> 8) & 0xff) * a + ((base >> 8) & 0xff) * (255 - a)) / 255;
        int b = ((top & 0xff) * a + (base & 0xff) * (255 - a)) / 255;
        return (base & 0xff000000) | (r << 16) | (g << 8) | b;
    }
}
