package com.brinedor.fotoproedit.activity.tagtag;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.DensityUtil;

/** An entry of a tag style strip: the style's preview, read from the assets or a downloaded file. */
public class TagImageItemView extends FrameLayout {
    private final ImageView icon;
    private boolean readFileSucceed;

    public TagImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = DensityUtil.dpToPx(context, 4);
        setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int size = DensityUtil.dpToPx(context, 56);
        addView(icon, new LayoutParams(size, size));
    }

    /** path is an asset path or a file path; tag is the style's resId. */
    public void setIconResouce(String path, int tag) {
        Bitmap bitmap = path == null ? null : DensityUtil.loadBitmap(getContext(), path);
        readFileSucceed = bitmap != null;
        icon.setImageBitmap(bitmap);
        icon.setTag(tag);
    }

    public boolean isReadFileSucceed() {
        return readFileSucceed;
    }
}
