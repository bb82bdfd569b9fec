/*
 * Extends ImageWorker3 to build cache keys for TResInfo items and load their thumbnails. It picks
 * the loading path by resource type; any other data goes to the base class unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;
import com.calmedex.pip.model.TDFSceneInfo;

import java.io.InputStream;

/**
 * Thumbnails of the picture-in-picture scene strip. A bundled scene's icon is an asset path, a
 * downloaded one's a file in its folder, the promo item's a drawable id, an online one's a URL.
 */
public class PipImageWorker extends ImageWorker3 {

    public PipImageWorker(Context context, int imageSize) {
        super(context, imageSize);
    }

    @Override
    protected String getKey(Object data) {
        if (data instanceof TResInfo) {
            TResInfo info = (TResInfo) data;
            // The key includes the icon, so when the icon path changes, for example after a
            // download, a new cache entry is made.
            return "pip_" + info.getResType() + "_" + info.resId + "_" + info.icon;
        }
        return super.getKey(data);
    }

    @Override
    protected Bitmap getBitmap(Object data) {
        if (!(data instanceof TResInfo)) {
            return super.getBitmap(data);
        }
        TResInfo info = (TResInfo) data;
        if (info.icon == null) {
            return null;
        }
        if (info.getResType() == EResType.RES) {
            // For this type the icon must hold a drawable id as a decimal string.
            return super.getBitmap(Integer.valueOf(info.icon));
        }
        if (info.getResType() == EResType.ASSET) {
            try {
                // The stream is closed after decoding, and any failure returns null, so the strip
                // shows no thumbnail.
                InputStream in = mContext.getAssets().open(info.icon);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                return null;
            }
        }
        // A relative icon of a network scene is resolved inside its folder. Absolute paths and
        // other types go to the base class as they are.
        if (info.getResType() == EResType.NETWORK && info instanceof TDFSceneInfo && !info.icon.startsWith("/")) {
            return super.getBitmap(((TDFSceneInfo) info).getFilePath(info.icon));
        }
        return super.getBitmap(info.icon);
    }
}
