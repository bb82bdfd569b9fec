/*
 * Bottom-bar tab made of a label and two stacked icons. imgview shows while selected and imgview1
 * while not, and the label color switches with the state. Both setters load the icons and then
 * call setSelected(false), so each item starts unselected.
 */
package com.brinedor.makeup;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmedex.activity.R;

public class MMakeupBottomBarAdvItemView extends FrameLayout {

	
	int iconId;
	
	int unselectedColor;
	int selectedColor;
	String text;
	ImageView imgview;
	ImageView imgview1;
	TextView tx_tip;

	public MMakeupBottomBarAdvItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MMakeupBottomBarAdvItemView(Context context) {
		super(context);
		init();
	}
	private void init()
	{
		LayoutInflater infater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infater.inflate(R.layout.view_makeup_bottom_bar_adv_itemview, this, true);
    
        tx_tip = (TextView) findViewById(R.id.item_text);
        imgview = (ImageView) findViewById(R.id.item_icon);
        imgview1 = (ImageView) findViewById(R.id.item_icon1);
        
	}
	
	public void setResourceID(int textid,int unselectedColor,int iconid)
	{
		tx_tip.setText(textid);
		imgview.setImageResource(iconid);
		imgview1.setImageResource(iconid);
		// getColor takes a resource id, so unselectedColor must be a color resource, not an ARGB
		// value. SRC_IN keeps the icon's shape and fills it with that color; only imgview, the
		// selected-state view, is tinted.
		imgview.setColorFilter(getResources().getColor(unselectedColor), PorterDuff.Mode.SRC_IN);
		setSelected(false);
	}

	public void setResourceIDWithSelctedImage(int textid,int iconid, int selectediconid)
	{
		tx_tip.setText(textid);
		// The selected image goes into imgview and the normal image into imgview1, the reverse of
		// their order in the parameters.
		imgview.setImageResource(selectediconid);
		imgview1.setImageResource(iconid);
		setSelected(false);
	}
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// 如果选中
		if (selected) {
			// The null checks skip the swap when imgview has not been found yet or holds no
			// drawable; only the base selected state changes then.
			if (imgview != null && imgview.getDrawable() != null) {
				imgview.setVisibility(View.VISIBLE);
				imgview1.setVisibility(View.INVISIBLE);
				tx_tip.setTextColor(this.getResources().getColor(R.color.unselected_bg));
			}
		} else {
			if (imgview != null && imgview.getDrawable() != null) {
				imgview1.setVisibility(View.VISIBLE);
				imgview.setVisibility(View.INVISIBLE);
				tx_tip.setTextColor(this.getResources().getColor(R.color.white));
			}
		}
		
	}
	
}
