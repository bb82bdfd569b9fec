package unnamed;

import android.graphics.BitmapFactory;

/** Decodes a cached tag image file into a Bitmap. */
public class TagFileLoader implements ObjectCache.Decoder {
    @Override
    public Object decode(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
