/*
 * render copies the source into a mutable ARGB_8888 bitmap and draws the overlay over it on a
 * Canvas. The Paint's alpha comes from opacity, and its blend mode is mapped from the GPUImage
 * enum by toBlendMode. Without a usable overlay, the plain copy is returned. Setters only store
 * state, which render reads on each call, and the source itself is never drawn into.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import jp.co.cyberagent.android.gpuimage.export.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyBlendMode;

/**
 * Blends an overlay (a light-leak frame) over the image by a blend mode and an opacity. The
 * overlay is stretched over the image, or, in fit mode, scaled to cover it and centred.
 */
public class BlendImageFilter extends BeautyFilter {
    private Bitmap blendBitmap;
    private GPUImageBeautyBlendMode blendMode = GPUImageBeautyBlendMode.BlendModeNormal;
    private float opacity = 1.0f;
    private boolean fit = false;

    public void setBlendBitmap(Bitmap bitmap) {
        blendBitmap = bitmap;
    }

    public void setFrameBitmap(Bitmap bitmap) {
        blendBitmap = bitmap;
    }

    public void setBlendMode(GPUImageBeautyBlendMode mode) {
        // A null mode keeps the previous one.
        if (mode != null) {
            blendMode = mode;
        }
    }

    public void setOpacity(float opacity) {
        // Clamped to 0..1; for example, 0.5 becomes paint alpha 128 (127.5 rounded).
        this.opacity = Math.max(0f, Math.min(1f, opacity));
    }

    /** fit: keep the overlay's aspect (cover and centre) instead of stretching it. */
    public void setFitMode(boolean fit, Bitmap source, Bitmap frame) {
        this.fit = fit;
    }

    @Override
    public Bitmap render(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (blendBitmap == null || blendBitmap.isRecycled()) {
            return result;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        Rect src = new Rect(0, 0, blendBitmap.getWidth(), blendBitmap.getHeight());
        if (fit) {
            // Fit crops the overlay instead of stretching it. For a 1000x500 image and a 500x500
            // overlay the scale is 2, so a 500x250 crop from top 125 fills the whole image.
            float scale = Math.max((float) w / src.width(), (float) h / src.height());
            int cw = Math.round(w / scale);
            int ch = Math.round(h / scale);
            int left = (src.width() - cw) / 2;
            int top = (src.height() - ch) / 2;
            src = new Rect(left, top, left + cw, top + ch);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(opacity * 255));
        paint.setBlendMode(toBlendMode(blendMode));
        new Canvas(result).drawBitmap(blendBitmap, src, new Rect(0, 0, w, h), paint);
        return result;
    }

    private static BlendMode toBlendMode(GPUImageBeautyBlendMode mode) {
        switch (mode) {
            case BlendModeLighten: return BlendMode.LIGHTEN;
            case BlendModeDarken: return BlendMode.DARKEN;
            case BlendModeMultiply: return BlendMode.MULTIPLY;
            case BlendModeExclusion: return BlendMode.EXCLUSION;
            case BlendModeScreen: return BlendMode.SCREEN;
            case BlendModeOverlay: return BlendMode.OVERLAY;
            case BlendModeSoftLight: return BlendMode.SOFT_LIGHT;
            case BlendModeHardLight: return BlendMode.HARD_LIGHT;
            case BlendModeColorDodge: return BlendMode.COLOR_DODGE;
            case BlendModeColorBurn: return BlendMode.COLOR_BURN;
            case BlendModeLinearDodge: return BlendMode.PLUS;
            case BlendModeHue: return BlendMode.HUE;
            case BlendModeSaturation: return BlendMode.SATURATION;
            case BlendModeColor: return BlendMode.COLOR;
            case BlendModeLuminosity: return BlendMode.LUMINOSITY;
            case BlendModeDifference: return BlendMode.DIFFERENCE;
            // Every other mode, including normal, uses ordinary source-over compositing.
            default: return BlendMode.SRC_OVER;
        }
    }
}
