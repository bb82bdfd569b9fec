package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calmedex.ResourceOnlineLibrary.border.TBorderRes;

/**
 * Puts a border around a bitmap off the UI thread with BorderRenderer.applyBorder and hands the
 * result (null on failure) to the listener on the UI thread.
 */
public class BorderRenderTask extends AsyncTask<String, Integer, Bitmap> {

    /** The border screens name the callback differently; both are called, each overrides one. */
    public interface BorderRenderListener {
        default void onRenderFinished(Bitmap result) {
        }

        default void onRendered(Bitmap result) {
        }
    }

    private Context context;
    private Bitmap source;
    private TBorderRes border;
    private BorderRenderListener listener;

    public void init(Context context, Bitmap source, TBorderRes border) {
        this.context = context;
        this.source = source;
        this.border = border;
    }

    public void setListener(BorderRenderListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        if (border == null) {
            return null;
        }
        return BorderRenderer.applyBorder(context, source, border);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (listener != null) {
            listener.onRenderFinished(result);
            listener.onRendered(result);
        }
    }
}
