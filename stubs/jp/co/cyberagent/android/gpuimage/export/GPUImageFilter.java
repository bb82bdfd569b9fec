/*
 * Stand-in for the filter base class of the bundled GPUImage fork (a GPU renderer that can't run
 * here). A filter renders on the CPU: the base one hands back a copy of the image.
 */
package jp.co.cyberagent.android.gpuimage.export;

import android.graphics.Bitmap;

public class GPUImageFilter {

    /** The filtered copy of the image. */
    public Bitmap render(Bitmap source) {
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }
}
