/*
 * Item view for a text style list: it inflates an icon inside a frame plus a mask that starts
 * hidden, and shows selection by recoloring the frame's background.
 */
package com.brinedor.fotoproedit.view.ui.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmedex.activity.R;

/**
 *
 * text style item view
 */
public class StyleItemView extends LinearLayout {
	ImageView icon;
	View container;
	View mask;

	public StyleItemView(Context context) {
		super(context);
	}

	public StyleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_proedit_text_style_item, this,
				true);

		icon = (ImageView) findViewById(R.id.im_1);
		container = findViewById(R.id.frame_1);
		mask = findViewById(R.id.mask);
		// Hidden when the view is built, so a new item shows no mask until another caller changes
		// it.
		mask.setVisibility(View.INVISIBLE);
	}

	public void setIconResouce(int res) {
		icon.setImageResource(res);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			container.setBackgroundColor(-16745729);
		} else {
			// Unlike setSelected in the bubble item, this resolves the framework color to an int
			// and sets it as a color rather than a resource.
			container.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
		}
	}
}
