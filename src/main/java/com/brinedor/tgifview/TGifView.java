package com.brinedor.tgifview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows a GIF's first frame at a given size, with only what the ad filter screen uses.
 */
public class TGifView extends ImageView {
    public TGifView(Context context, boolean autoPlay) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setGifImage(byte[] data) {
        if (data != null) {
            setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        }
    }

    public void setShowDimension(int width, int height) {
        setMinimumWidth(width);
        setMinimumHeight(height);
    }
}
