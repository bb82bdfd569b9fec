/*
 * Lets ImageWorker3 take TResInfo objects as keys as well as plain values. A TResInfo is loaded
 * through its icon field and cached under its name. Any other key is turned into a string and used
 * for both loading and caching.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.calmedex.model.res.TResInfo;

public class OnlineIconLoader extends ImageWorker3 {

    public OnlineIconLoader(Context context, int defresId) {
        super(context, defresId);
    }

    @Override
    protected Bitmap getBitmap(Object key) {
        Bitmap bitmap = null;
        if (key instanceof TResInfo) {
            TResInfo info = (TResInfo) key;
            String url = info.icon;
            Log.v("OnlineWork:info.icon", String.valueOf(url));
            // A null icon becomes the string "null" here and is passed on as that text.
            String absUrl = String.valueOf(url);
            bitmap = super.getBitmap((Object) absUrl);
        } else {
            String absUrl = String.valueOf(key);
            bitmap = super.getBitmap((Object) absUrl);
        }
        return bitmap;
    }

    @Override
    protected String getKey(Object t) {
        if (t instanceof TResInfo) {
            TResInfo info = (TResInfo) t;
            return info.getName();
        } else {
            return String.valueOf(t);
        }
    }
}
