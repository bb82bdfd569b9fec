/*
 * Selectable item that shows a bitmap, built from the text bubble item layout. Unlike the bubble
 * item, both constructors inflate and bind the children, and selection switches the container
 * between two fixed background colors. getLayoutWidth gives callers a fixed 50 dp item width in
 * pixels.
 */
package com.brinedor.fotoproedit.view.ui.scroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

/**
 *
 * selectable sketch item view showing a bitmap
 */
@SuppressLint("ResourceAsColor")
public class SketchItemView extends LinearLayout {
	ImageView icon;
	View im_container;
	Boolean selected;

	public SketchItemView(Context context) {
		super(context);
		// Inflates and binds the same way as the attribute-set constructor, so an item created in
		// code is ready to use.
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_proedit_text_bubble_item, this,
				true);
		icon = (ImageView) findViewById(R.id.item_icon);
		im_container = findViewById(R.id.image_container);
		selected = false;
	}

	public SketchItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_proedit_text_bubble_item, this,
				true);

		icon = (ImageView) findViewById(R.id.item_icon);
		im_container = findViewById(R.id.image_container);
		selected = false;
	}

	public void setIconRes(Bitmap bgres) {
		// The bitmap becomes the image content and is not set as the background, unlike setIconRes
		// in the bubble item.
		icon.setImageBitmap(bgres);
	}
	
	public static int getLayoutWidth() {		
		// Reads density from the application context, so this static method works before any item
		// exists.
		float density = CalmedexApplication.appContext.getResources().getDisplayMetrics().density;
		// Example: density 2.0 gives 100 px and density 1.5 gives 75 px; the cast truncates any
		// fraction.
		return (int) (50 * density);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		this.selected = selected;
		if (selected) {
			im_container.setBackgroundColor(-16745729);
		} else {
			im_container.setBackgroundColor(-13619152);
		}
	}
}
