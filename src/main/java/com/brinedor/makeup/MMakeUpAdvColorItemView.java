/*
 * Compound view that inflates a color-swatch layout into itself. One setter paints the swatch with
 * a solid color, and the other shows or hides a selection frame over it.
 */
package com.brinedor.makeup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmedex.activity.R;

/**
 * 添加新版美妆自动使用的颜色区域
 *
 */
public class MMakeUpAdvColorItemView extends FrameLayout {

	//显示的矩形块
	ImageView imgview;
	//选中时候的框
	ImageView imgRect;
	
	public MMakeUpAdvColorItemView(Context context, AttributeSet attrs,
			boolean enable) {
		super(context, attrs);
		
		init(enable);
	}

	public MMakeUpAdvColorItemView(Context context) {
		super(context);
		
		init(true);
	}
	
	
	//初始化
	private void init(boolean enable)
	{
		LayoutInflater infater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infater.inflate(
				R.layout.view_makeup_adv_color_item_view, this,
				true);
		
		
		imgview = (ImageView) findViewById(R.id.item_icon);
		imgRect = (ImageView) findViewById(R.id.item_rect);
	}
	

	/**
	 * 设置颜色块颜色
	 * @param iconColor
	 */
	public void setColorIcon(int iconColor)
	{
		// This sets the background, not the image, so an image drawable from the layout would
		// still draw over the color.
		imgview.setBackgroundColor(iconColor);
	}
	
	
	/**
	 * 设置选中框
	 * @param selected
	 */
	public void setSelectWithTepy(boolean selected)
	{
		if(selected)
		{
			imgRect.setVisibility(VISIBLE);
		}else
		{
			// INVISIBLE rather than GONE keeps the frame's space, so toggling selection does not
			// shift the layout.
			imgRect.setVisibility(INVISIBLE);
		}
	}
}
