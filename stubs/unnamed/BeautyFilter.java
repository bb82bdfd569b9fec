/*
 * Stand-in for the beauty (colour look) filter of the bundled GPUImage fork, a GPU renderer that
 * can't run here. It renders on the CPU: the look is a colour matrix, and the intensity mixes the
 * look with the original (0 = original, 1 = full look).
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import jp.co.cyberagent.android.gpuimage.export.GPUImageFilter;

public class BeautyFilter extends GPUImageFilter {
    private final ColorMatrix look;
    private float intensity = 1f;

    public BeautyFilter() {
        this(new ColorMatrix());
    }

    public BeautyFilter(ColorMatrix look) {
        this.look = look;
    }

    public void setIntensity(float intensity) {
        this.intensity = Math.max(0f, Math.min(1f, intensity));
    }

    @Override
    public Bitmap render(Bitmap source) {
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(look));
        paint.setAlpha(Math.round(255 * intensity));
        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }
}
