/*
 * Main menu button of the edit screen, built from one inflated layout with an icon, a label and a
 * tip badge. setText shrinks the label so the string fits a 56 dp wide slot: it measures with the
 * label's own paint through the recursive getTextSize, applies the size found, then sets the text.
 * The resource-id overload of setText skips that resize.
 */
package com.brinedor.fotoproedit.view.ui.scroll;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

import unnamed.DensityUtil;

/**
 * 主编辑模式的主菜单按钮
 */
public class ItemView extends LinearLayout {
	ImageView icon;
	TextView item_text;

 ImageView new_tips;

	public ItemView(Context context) {
		super(context);
	}

	public ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_proedit_main_tab_bar_item, this,
				true);

		icon = (ImageView) findViewById(R.id.item_icon);
		item_text = (TextView) findViewById(R.id.item_text);

        new_tips = (ImageView) findViewById(R.id.new_tips);
	}

	public void setIconRes(int bgres) {
		icon.setBackgroundResource(bgres);
	}

	public void setIconColor(int color) {
		try {
			// mutate gives this view its own drawable state, so the filter does not tint other
			// users of the same resource; any exception, such as a missing background, is ignored.
			icon.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		} catch (Exception e) {
		}
	}

	public void setText(String text) {

		try {

			// The 56 dp limit becomes pixels because measureText returns pixels; the search starts
			// at 11 and steps down by 0.5.
			float targetTextSize = getTextSize(getResources(), text, item_text.getPaint(), DensityUtil.dip2px(getContext(), 56), 11, 0.5f);
			// If measuring throws, this is skipped and the text is still set at the label's
			// current size.
			item_text.setTextSize(targetTextSize);
		} catch (Throwable e) {
		}

		item_text.setText(text);
	}

	public void setText(int text) {
		item_text.setText(text);
	}

	public void setTextColor(int color) {
		item_text.setTextColor(color);
	}


    public void setNewTipsVisibily(boolean visibily)
    {
        // Without the badge view in the layout, the call does nothing.
        if (new_tips != null)
            if (visibily)
            {
                new_tips.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE keeps the badge's space in the layout, so showing or hiding it does
                // not shift the label.
                new_tips.setVisibility(View.INVISIBLE);
            }
    }

    // Lowers textSize by span until the text measures no wider than w.
    public static float getTextSize(Resources resources, String text, TextPaint textPaint,
                                    float w, float textSize, float span){
        float targetSp = textSize;
        // COMPLEX_UNIT_PX returns its input unchanged, so the paint gets density scale times
        // textSize, which is the pixel size of textSize in sp-like units; this also changes the
        // size of the paint passed in.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                DensityUtil.getDensityScale(CalmedexApplication.appContext) * textSize, resources.getDisplayMetrics()));
        float width = textPaint.measureText(text);
        if (width > w){
            // Example: if the text is too wide at 11, it tries 10.5, then 10, and returns the
            // first size that fits.
            targetSp = getTextSize(resources, text, textPaint, w, targetSp - span, span);
        }
        return targetSp;
    }

}
