package unnamed;

import android.content.Context;

/** Thumbnails of the light filters (and borders) in the editor strips: the resource's own icon. */
public class LightThumbnailFetcher extends LocalIconLoader {

    public LightThumbnailFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }
}
