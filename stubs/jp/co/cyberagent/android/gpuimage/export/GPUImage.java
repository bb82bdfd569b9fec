/*
 * Stand-in for the GPUImage entry point of the bundled GPUImage fork (a GPU renderer that can't
 * run here): a(filter) sets the filter, a(bitmap) renders the bitmap through it on the CPU.
 */
package jp.co.cyberagent.android.gpuimage.export;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    /** Sets the filter. */
    public void a(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** The image rendered through the filter; null for a missing or recycled image. */
    public Bitmap a(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return filter.render(bitmap);
    }
}
