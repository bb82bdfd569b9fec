package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.calmedex.model.res.TResInfo;

/**
 * Fetches thumbnails from a URL or file: an online resource by its icon URL, any other key by
 * its text.
 */
public class ImageWorker extends ImageWorker3 {

    public ImageWorker(Context context, int imageSize) {
        super(context, imageSize);
    }

    @Override
    protected String getKey(Object data) {
        return data instanceof TResInfo ? String.valueOf(((TResInfo) data).icon) : String.valueOf(data);
    }

    @Override
    protected Bitmap getBitmap(Object data) {
        if (data instanceof TResInfo && ((TResInfo) data).getResType() == com.calmedex.model.res.EResType.ASSET) {
            return ((TResInfo) data).getIconBitmap();
        }
        return super.getBitmap(data instanceof TResInfo ? getKey(data) : data);
    }
}
