/*
 * Nests a listener interface for render readiness, bitmaps and stop-preview requests.
 */
package unnamed;

import android.graphics.Bitmap;

public class RenderEvent {
    public interface Listener {
        void onRenderReady();

        void onBitmapRendered(Bitmap bitmap);

        void onStopPreviewRequested();
    }
}
