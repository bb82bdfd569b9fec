/*
 * doInBackground computes one scale factor capped at 1, so smaller bitmaps are copied at their own
 * size. onPostExecute, on the main thread, sends a null result to onError with the stored
 * exception, and otherwise reports the bitmap and its longer side.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/** Scales a picked bitmap down to at most 1280 px on its long side in the background. */
public class BitmapProcessTask extends AsyncTask<Context, Integer, Bitmap> {
    public interface Listener {
        void onProgress(int progress);

        void onComplete(Bitmap bitmap, int size);

        void onError(Exception e);
    }

    private final Bitmap source;
    private Listener listener;
    private Exception error;

    public BitmapProcessTask(Bitmap source) {
        this.source = source;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Context... contexts) {
        try {
            // A 4000x3000 source gives 0.32 and becomes 1280x960; a 1000x600 source keeps scale 1.
            float scale = Math.min(1f, 1280f / Math.max(source.getWidth(), source.getHeight()));
            return Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), true);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (listener == null) return;
        if (bitmap == null) {
            listener.onError(error);
        } else {
            listener.onComplete(bitmap, Math.max(bitmap.getWidth(), bitmap.getHeight()));
        }
    }
}
