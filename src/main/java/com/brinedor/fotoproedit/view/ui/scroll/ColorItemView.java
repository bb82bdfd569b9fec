/*
 * Builds a vertical, centered item in code: a square icon view above a small centered label.
 * Callers set the icon, text and text color after construction, and no listener is attached here.
 */
package com.brinedor.fotoproedit.view.ui.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DensityUtil;

/**
 * A tool button of the editors' strips: an icon over a label.
 */
public class ColorItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;

    public ColorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = DensityUtil.dip2px(context, 6);
        // Vertical padding is half the horizontal padding by integer division, e.g. 15 px sideways
        // gives 7 px above and below.
        setPadding(pad, pad / 2, pad, pad / 2);
        iconView = new ImageView(context);
        // The icon box is fixed at 40 dp square, whatever the size of the image.
        int size = DensityUtil.dip2px(context, 40);
        addView(iconView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextSize(11);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIconRes(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
