/*
 * Icon-plus-label item with two selection indicators, a rectangular frame and a circle. A disabled
 * item is built with a 47dp icon and a hidden, centered label with no bottom margin. Selecting
 * shows one indicator and hides the other.
 */
package com.brinedor.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmedex.activity.R;

import unnamed.DensityUtil;

/**
 * 添加美妆最新版美妆使用icon+文本
 * 
 */
public class MMakeUpAdvItemView extends FrameLayout {

	// 显示的文本
	TextView tx_tip;
	// 显示的icon
	ImageView imgview;
	// 选中时候的框
	ImageView imgRect;
	// 选中的circle
	ImageView imgCircle;

	public MMakeUpAdvItemView(Context context, AttributeSet attrs,
			boolean enable) {
		super(context, attrs);

		init(enable);
	}

	public MMakeUpAdvItemView(Context context) {
		super(context);

		init(true);
	}

	// 初始化
	private void init(boolean enable) {

		LayoutInflater infater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infater.inflate(R.layout.view_makeupadv_itemview, this, true);

		tx_tip = (TextView) findViewById(R.id.item_text);
		imgview = (ImageView) findViewById(R.id.item_icon);
		imgRect = (ImageView) findViewById(R.id.item_rect);
		imgCircle = (ImageView) findViewById(R.id.item_circle);

		// Only the enable=false path changes the inflated layout; an enabled item keeps the sizes
		// from the layout file.
		if (!enable) {
			// 被禁止的设置
			// 修改icon大小
			int size = DensityUtil.dp2px(this.getContext(), 47);
			// LayoutParams resolves to FrameLayout.LayoutParams here, so this cast expects the
			// icon's parent to be a FrameLayout.
			LayoutParams para = (LayoutParams) imgview.getLayoutParams();
			para.width = size;
			para.height = size;
			imgview.setLayoutParams(para);

			// 设置文本隐藏
			LayoutParams textPara = (LayoutParams) tx_tip.getLayoutParams();
			textPara.bottomMargin = 0;
			textPara.gravity = Gravity.CENTER;
			tx_tip.setLayoutParams(textPara);
			
			tx_tip.setBackgroundColor(this.getContext().getResources()
					.getColor(R.color.transparent));
			// The single-argument setTextSize uses scaled pixels, so this is 12sp.
			tx_tip.setTextSize(12);
			tx_tip.setVisibility(INVISIBLE);
			
		}

	}

	/**
	 * 设置图标以及显示的文本
	 * 
	 * @param bitmap
	 * @param name
	 */
	public void setIconAndTitle(Bitmap bitmap, String name) {
		imgview.setImageBitmap(bitmap);
		tx_tip.setText(name);
	}

	public void setIconIdAndTitle(int iconId,String name)
	{
		// This sets the background, while setIconAndTitle sets the image; the two draw in separate
		// layers, so calling both can show both.
		imgview.setBackgroundResource(iconId);
		tx_tip.setText(name);
	}
	/**
	 * 设置文本颜色
	 * 
	 * @param textColor
	 */
	public void setIconTextColor(int textColor) {
		// This also undoes the INVISIBLE that init sets on disabled items, so a color call reveals
		// the label.
		tx_tip.setVisibility(View.VISIBLE);
		tx_tip.setTextColor(textColor);
	}

	/**
	 * 设置是否选中
	 * 
	 * @param selected选择或者取消
	 * @param isRect是否为方框类型，为圆形类型
	 */
	public void setSelectWithTepyIsOneKey(boolean selected, boolean isRect) {
		// Clearing both first means the indicator that gets hidden never keeps a stale selected
		// state.
		imgRect.setSelected(false);
		imgCircle.setSelected(false);

		if (isRect) {
			imgRect.setVisibility(VISIBLE);
			imgRect.setSelected(selected);
			imgCircle.setVisibility(INVISIBLE);
		} else {
			imgCircle.setVisibility(VISIBLE);
			imgCircle.setSelected(selected);
			imgRect.setVisibility(INVISIBLE);
		}
	}
}
