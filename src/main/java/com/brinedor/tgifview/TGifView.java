package com.brinedor.tgifview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows a GIF's first frame at a given size. Issue 12 wrote only what the ad filter screen uses;
 * issue 15 owns the GIF view.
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
