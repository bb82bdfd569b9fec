package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that a RecyclingImageView shows: it only holds the bitmap, which stays its
 * owner's to recycle.
 */
public class BitmapHolderDrawable extends BitmapDrawable {

    public BitmapHolderDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
