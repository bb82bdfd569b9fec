/*
 * Stand-in for the filter factory of the bundled GPUImage fork (a GPU renderer that can't run
 * here). Only the filters the app asks for; they render on the CPU: the blend filter, and the
 * word-in-word looks (ZZZ_*), each a colour matrix (saturation, contrast, tint).
 */
package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

import android.content.Context;
import android.graphics.ColorMatrix;

import unnamed.BeautyFilter;
import unnamed.BlendImageFilter;

public class GPUImageBeautyFilterFactory {

    public enum BEAUTYCAM_FILTER_TYPE {
        BEAUTYCAM_FILTER_BLEND,
        BEAUTYCAM_FILTER_ZZZ_BEGIN, BEAUTYCAM_FILTER_ZZZ_LVXING, BEAUTYCAM_FILTER_ZZZ_WOMEN,
        BEAUTYCAM_FILTER_ZZZ_BIYE, BEAUTYCAM_FILTER_ZZZ_ZHESHIWO, BEAUTYCAM_FILTER_ZZZ_XIAOQUEXING,
        BEAUTYCAM_FILTER_ZZZ_GUIMI, BEAUTYCAM_FILTER_ZZZ_SHENGHUO, BEAUTYCAM_FILTER_ZZZ_CHUNVZUO,
        BEAUTYCAM_FILTER_ZZZ_SHOUZI
    }

    /** A new filter of the type. */
    public static BeautyFilter a(Context context, BEAUTYCAM_FILTER_TYPE type) {
        switch (type) {
            case BEAUTYCAM_FILTER_BLEND:
                return new BlendImageFilter();
            case BEAUTYCAM_FILTER_ZZZ_LVXING:
                return look(0.6f, 1.1f, 1.05f, 1.0f, 0.85f);
            case BEAUTYCAM_FILTER_ZZZ_WOMEN:
                return look(1.2f, 1.0f, 1.1f, 1.0f, 0.95f);
            case BEAUTYCAM_FILTER_ZZZ_BIYE:
                return look(0.8f, 0.9f, 1.0f, 1.0f, 1.1f);
            case BEAUTYCAM_FILTER_ZZZ_ZHESHIWO:
                return look(0f, 1.2f, 1f, 1f, 1f);
            case BEAUTYCAM_FILTER_ZZZ_XIAOQUEXING:
                return look(1.1f, 0.9f, 1.1f, 1.05f, 0.9f);
            case BEAUTYCAM_FILTER_ZZZ_GUIMI:
                return look(1.0f, 1.0f, 1.15f, 0.95f, 1.05f);
            case BEAUTYCAM_FILTER_ZZZ_SHENGHUO:
                return look(0.7f, 1.15f, 1.0f, 1.0f, 1.0f);
            case BEAUTYCAM_FILTER_ZZZ_CHUNVZUO:
                return look(0.9f, 1.05f, 1.05f, 1.05f, 0.8f);
            case BEAUTYCAM_FILTER_ZZZ_SHOUZI:
                return look(1.3f, 1.1f, 1.0f, 0.95f, 1.0f);
            default:
                return new BeautyFilter();
        }
    }

    /** Saturation, then contrast about mid grey, then a per-channel gain. */
    private static BeautyFilter look(float saturation, float contrast, float r, float g, float b) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(saturation);
        float t = 128f * (1f - contrast);
        m.postConcat(new ColorMatrix(new float[] {
                contrast * r, 0, 0, 0, t,
                0, contrast * g, 0, 0, t,
                0, 0, contrast * b, 0, t,
                0, 0, 0, 1, 0 }));
        return new BeautyFilter(m);
    }
}
