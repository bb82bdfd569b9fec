/*
 * Holds one OnlineResCategory and shows its title as a header; the isFirst flag only changes the
 * top padding.
 */
package com.calmedex.ResourceOnlineLibrary.View;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import unnamed.DensityUtil;
import unnamed.OnlineResCategory;

/** A category header of the library; the first one has no gap above it. */
public class MaterialParentView extends TextView {
    private OnlineResCategory category;

    public MaterialParentView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    /**
     * category must not be null.
     */
    public void SetDataItem(OnlineResCategory category, boolean isFirst) {
        this.category = category;
        int pad = DensityUtil.dip2px(getContext(), 8);
        // Top padding is three times the side padding except on the first header.
        setPadding(pad, isFirst ? pad : pad * 3, pad, pad);
        setText(category.title);
    }

    public OnlineResCategory getDataItem() {
        return category;
    }
}
