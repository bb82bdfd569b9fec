/*
 * Shows one OnlineResGroup as a horizontal row: an icon loaded from the group's first item, the
 * name stretching over the free width, and a counter. SetDataItem stores the group and fills all
 * three. refresh can also be called on its own to recount without reloading the icon.
 */
package com.calmedex.ResourceOnlineLibrary.View;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.model.res.TResInfo;

import unnamed.DensityUtil;
import unnamed.ImageWorker3;
import unnamed.OnlineResGroup;
import unnamed.OnlineResTypes;

/** A group row of the library: first item's icon, the group name and how many items it offers. */
public class MaterialChildView extends LinearLayout {
    private final ImageWorker3 imageWorker;
    private final ImageView iconView;
    private final TextView nameView;
    private final TextView countView;
    private OnlineResGroup group;

    public MaterialChildView(Context context, ImageWorker3 imageWorker) {
        super(context);
        this.imageWorker = imageWorker;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtil.dip2px(context, 8);
        setPadding(pad, pad, pad, pad);
        int size = DensityUtil.dip2px(context, 48);
        iconView = new ImageView(context);
        iconView.setBackgroundColor(Color.LTGRAY);
        addView(iconView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setTextColor(Color.BLACK);
        nameView.setPadding(pad, 0, pad, 0);
        // Zero width with weight 1 lets the name take whatever space the icon and the counter
        // leave.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        countView = new TextView(context);
        countView.setTextColor(Color.DKGRAY);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void SetDataItem(OnlineResGroup group) {
        this.group = group;
        // group must not be null here; refresh by itself copes with a null group.
        nameView.setText(group.name);
        // With no worker or no items the icon view is left as it was.
        if (imageWorker != null && group.resInfos != null && group.resInfos.size() > 0) {
            imageWorker.loadImage(group.resInfos.get(0), iconView);
        }
        refresh();
    }

    public OnlineResGroup getDataItem() {
        return group;
    }

    /** Counts again the items of the group that aren't installed yet. */
    public void refresh() {
        int count = 0;
        if (group != null && group.resInfos != null) {
            for (TResInfo info : group.resInfos) {
                // An item counts when OnlineResTypes.isResExisted is false for it under the
                // group's type; 5 items with 2 of them existing show 3.
                if (!OnlineResTypes.isResExisted(info, group.type)) {
                    count++;
                }
            }
        }
        countView.setText(String.valueOf(count));
    }
}
