/*
 * Toggle item with a label and two stacked icons: imgview is shown while selected and imgview1
 * while not. Both setters finish with setSelected(false), so a freshly loaded item always starts
 * unselected.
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

public class MMakeupItemView extends FrameLayout {

	
	int iconId;
	
	int unselectedColor;
	int selectedColor;
	String text;
	ImageView imgview;
	ImageView imgview1;
	TextView tx_tip;

	public MMakeupItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MMakeupItemView(Context context) {
		super(context);
		init();
	}
	private void init()
	{
		LayoutInflater infater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infater.inflate(R.layout.view_makeup_itemview, this, true);
    
        tx_tip = (TextView) findViewById(R.id.item_text);
        imgview = (ImageView) findViewById(R.id.item_icon);
        imgview1 = (ImageView) findViewById(R.id.item_icon1);
        
	}
	
	public void setResourceID(int textid,int unselectedColor,int iconid)
	{
		tx_tip.setText(textid);
		imgview.setImageResource(iconid);
		imgview1.setImageResource(iconid);
		// getColor expects a color resource id. SRC_IN recolors only imgview's icon, so both
		// states show the same drawable, tinted in one state and plain in the other.
		imgview.setColorFilter(getResources().getColor(unselectedColor), PorterDuff.Mode.SRC_IN);
		setSelected(false);
	}

	public void setResourceIDWithSelctedImage(int textid,int iconid, int selectediconid)
	{
		tx_tip.setText(textid);
		// The selected image goes into imgview and the normal image into imgview1.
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
			}
		} else {
			if (imgview != null && imgview.getDrawable() != null) {
				imgview1.setVisibility(View.VISIBLE);
				imgview.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
}
