package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

/**
 * Thumbnails of bundled or downloaded resources: a resource's own icon bitmap; an online one
 * that has none yet is fetched by its icon URL.
 */
public class LocalIconLoader extends ImageWorker3 {

    public LocalIconLoader(Context context, int imageSize) {
        super(context, imageSize);
    }

    @Override
    protected Bitmap getBitmap(Object data) {
        if (data instanceof TResInfo) {
            TResInfo info = (TResInfo) data;
            Bitmap bitmap = info.getIconBitmap();
            if (bitmap == null && info.getResType() == EResType.ONLINE && info.icon != null) {
                bitmap = super.getBitmap(info.icon);
            }
            return bitmap;
        }
        return super.getBitmap(data);
    }

    @Override
    protected String getKey(Object data) {
        if (data instanceof TResInfo) {
            TResInfo info = (TResInfo) data;
            return info.getClass().getSimpleName() + info.resId + "_" + info.getResType() + "_" + info.icon;
        }
        return super.getKey(data);
    }
}
