/*
 * Shows a group's name in the device locale's form: the plain name for simplified Chinese, the Tw
 * name for traditional Chinese and the English name otherwise. Its selected state also sets the
 * text colour.
 */
package com.brinedor.makeup.MakeUpCrazyCrossDress;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.DensityUtil;
import unnamed.PackCategory;

/** A gallery tab: the group's name in the locale's form, orange when selected. */
public class CrazyCrossDressTabButton extends TextView {
    public CrazyCrossDressTabButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // The overridden setSelected sets the text colour, so this call gives a new tab its
        // unselected dark grey.
        setSelected(false);
    }

    public void setData(PackCategory group) {
        if (DensityUtil.isSimplifiedChinese()) {
            setText(group.getName());
        } else if (DensityUtil.isTraditionalChinese()) {
            setText(group.getNameTw());
        } else {
            setText(group.getNameEn());
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // 0xFFFF7A00 is an opaque ARGB orange.
        setTextColor(selected ? 0xFFFF7A00 : Color.DKGRAY);
    }
}
