/*
 * Stand-in for the filter factory of the bundled GPUImage fork (a GPU renderer that can't run
 * here). Only the blend filter the app asks for; it renders on the CPU.
 */
package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.export.GPUImageFilter;
import unnamed.BlendImageFilter;

public class GPUImageBeautyFilterFactory {

    public enum BEAUTYCAM_FILTER_TYPE {
        BEAUTYCAM_FILTER_BLEND
    }

    /** A new filter of the type. */
    public static GPUImageFilter a(Context context, BEAUTYCAM_FILTER_TYPE type) {
        switch (type) {
            case BEAUTYCAM_FILTER_BLEND:
                return new BlendImageFilter();
            default:
                return new GPUImageFilter();
        }
    }
}
