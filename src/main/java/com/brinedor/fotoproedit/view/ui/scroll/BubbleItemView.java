/*
 * Item view for a text bubble list: it inflates the bubble item layout into itself, shows an icon
 * as the icon view's background, holds a FontInfo for callers to read back, and marks selection by
 * swapping the container's background.
 */
package com.brinedor.fotoproedit.view.ui.scroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinedor.fotoproedit.model.FontInfo;
import com.calmedex.activity.R;

/**
 *
 * 文字气泡编辑模式
 * text bubble adapter item view
 */
@SuppressLint("ResourceAsColor")
public class BubbleItemView extends LinearLayout {
	ImageView icon;
	View im_container;
	FontInfo font;
	Boolean selected;

	public BubbleItemView(Context context) {
		super(context);
	}

	public BubbleItemView(Context context, AttributeSet attrs) {
		// Inflates the item layout with attachToRoot true, so its children sit inside this
		// LinearLayout, then binds them; the one-argument constructor does none of this.
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_proedit_text_bubble_item, this,
				true);

		icon = (ImageView) findViewById(R.id.item_icon);
		im_container = findViewById(R.id.image_container);
		selected = false;
	}

	public void setIconRes(int bgres) {
		icon.setBackgroundResource(bgres);
	}

	/**
	 * Only stored here and returned by getFont; nothing in this class draws with it.
	 */
	public void setFont(FontInfo font) {
		this.font = font;
	}

	public FontInfo getFont() {
		return font;
	}

	@Override
	public void setSelected(boolean selected) {
		// Calls super first so the framework's selected state and drawable state stay in step with
		// the cached flag and the background.
		super.setSelected(selected);
		this.selected = selected;
		if (selected) {
			im_container.setBackgroundColor(-16745729);
		} else {
			im_container.setBackgroundResource(android.R.color.background_dark);
		}
	}
}
