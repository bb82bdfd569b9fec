package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.model.res.EResType;

/**
 * Thumbnails of the light filters (and borders) in the editor strips: the resource's own icon; a
 * downloaded light's icon is a file of its folder in the light cache.
 */
public class LightThumbnailFetcher extends LocalIconLoader {

    public LightThumbnailFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    @Override
    protected Bitmap getBitmap(Object data) {
        if (data instanceof TImageFilterInfo && ((TImageFilterInfo) data).getResType() == EResType.NETWORK) {
            TImageFilterInfo info = (TImageFilterInfo) data;
            return super.getBitmap(FileManager.getInstance().getLightFileCache().getFolderPath()
                    + "/" + info.folderName + "/" + info.icon);
        }
        return super.getBitmap(data);
    }
}
