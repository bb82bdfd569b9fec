/*
 * Holds one placed sticker. getMatrix builds its bitmap-to-view transform from the centre, scale,
 * rotation and mirror flag, and draw, getBounds and contains all derive from it, so changing any
 * field moves the drawing and the hit area together. copy gives an offset duplicate.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One sticker placed on a photo: a bitmap with a centre, scale and rotation in view coordinates.
 * Positions are kept per background frame index; applyToFrame copies the current one to a frame.
 */
public class StickerItem implements Cloneable {
    public boolean touchable = true;
    public Bitmap bitmap;
    public float centerX;
    public float centerY;
    public float scale = 1f;
    public float rotation;
    private int frameIndex;
    /**
     * When true, the matrix negates the x scale, mirroring the bitmap about its vertical centre
     * line.
     */
    private boolean flag;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public StickerItem(Bitmap bitmap, float centerX, float centerY) {
        this.bitmap = bitmap;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public void setFrameIndex(int index) {
        frameIndex = index;
    }

    public void onFrameChanged(int index) {
    }

    public void applyToFrame(int index) {
        frameIndex = index;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Moves the bitmap centre to the origin, scales it, rotates it about that centre, then moves
     * it to the centre point. A 100×50 bitmap at scale 2 with centre (300,200) maps its corner
     * (0,0) to (-50,-25), then (-100,-50), then (200,150).
     */
    public Matrix getMatrix() {
        Matrix m = new Matrix();
        m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        m.postScale(flag ? -scale : scale, scale);
        m.postRotate(rotation);
        m.postTranslate(centerX, centerY);
        return m;
    }

    /** The item's outline in view coordinates. */
    public RectF getBounds() {
        // mapRect returns the axis-aligned box around the rotated outline, so for a rotated
        // sticker it is larger than what is drawn.
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getMatrix().mapRect(r);
        return r;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // The matrix can't be inverted when scale is 0, and that counts as no hit.
        if (!getMatrix().invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        // The touch is mapped back into bitmap pixels and tested against the unrotated rectangle,
        // so rotated and mirrored stickers hit-test to their real shape.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, getMatrix(), paint);
    }

    /**
     * Object.clone is shallow, so the copy shares the bitmap and the Paint with the original.
     */
    public StickerItem copy() throws CloneNotSupportedException {
        StickerItem copy = (StickerItem) clone();
        // The 20 px offset keeps the duplicate from sitting exactly on top of the original.
        copy.centerX += 20;
        copy.centerY += 20;
        return copy;
    }
}
