/*
 * Builds a vertical, centered column in the constructor: a 28dp square icon above an 11sp centered
 * label, inside 6dp padding. The setters only restyle these two views, so after construction they
 * can be called in any order.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DensityUtil;

/** An entry of the tag type strip: an icon over its name. */
public class TagItemView extends LinearLayout {
    private final ImageView icon;
    private final TextView text;

    public TagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = DensityUtil.dpToPx(context, 6);
        setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        int size = DensityUtil.dpToPx(context, 28);
        addView(icon, new LayoutParams(size, size));
        text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIconRes(int res) {
        icon.setImageResource(res);
    }

    public void setIconColor(int color) {
        // SRC_ATOP paints the color only where the icon has pixels, so the icon keeps its shape
        // and transparency but shows one flat color; a later call replaces the earlier filter.
        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void setText(String s) {
        text.setText(s);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }
}
