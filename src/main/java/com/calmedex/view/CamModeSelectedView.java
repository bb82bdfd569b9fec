/*
 * Draws a row of three camera mode tabs (filter, beauty and makeup) and slides the row so the
 * chosen tab is centered on the screen. handleData builds the row and must run before any
 * selection method, since setSelectedIndex uses the item views it creates. Tab taps and both
 * scroll methods go through setSelectedIndex, which resizes the labels, reports the matching
 * CameraTabGroup to the listener and moves the row. curSelectedIndex holds the current tab so the
 * scroll methods can step from it.
 */
package com.calmedex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

import unnamed.DensityUtil;

public class CamModeSelectedView extends FrameLayout {

	FrameLayout container;
	ModeItemView filterItemView;
	ModeItemView beautyItemView;
	ModeItemView makeupItemView;
	ModeListener mListener;

	public static interface ModeListener {
		public void onTabSelected(com.brinedor.beautyui.secnewui.filter.CameraTabGroup t);
	}

	public void setListener(ModeListener listener) {
		mListener = listener;
	}

	public CamModeSelectedView(Context context) {
		super(context);
		initView(context);
	}

	public CamModeSelectedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CamModeSelectedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {

	}

	private boolean hasMeasure = false;
	/**
	 * Width of one tab in dp; the container is three of these wide.
	 */
	int defaultWith = 70;

	public void handleData(int selectedIndex) {
		curSelectedIndex = selectedIndex;
		container = new FrameLayout(getContext());
		LayoutParams blp = new LayoutParams(DensityUtil.dpToPx(getContext(), defaultWith * 3), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);

		// shift the container so the selected item sits in the middle of the screen
		int left = (int) (DensityUtil.getScreenWidth(getContext()) / 2 - (selectedIndex + 0.5f) * DensityUtil.dpToPx(getContext(), defaultWith));

		// Example: on a 1080 px wide screen where 70 dp is 210 px, index 1 gives 540 - 1.5 * 210 =
		// 225, so the second tab spans 435 to 645 and its center lands at 540.
		blp.leftMargin = left;
		this.addView(container, blp);

		filterItemView = new ModeItemView(getContext());
		filterItemView.setLabel(getContext().getString(R.string.filter), 0);
		filterItemView.setChosen(selectedIndex == 0);
		LayoutParams lp1 = new LayoutParams(DensityUtil.dpToPx(getContext(), defaultWith), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
		lp1.leftMargin = 0;
		container.addView(filterItemView, lp1);

		beautyItemView = new ModeItemView(getContext());
		LayoutParams lp2 = new LayoutParams(DensityUtil.dpToPx(getContext(), defaultWith), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
		// Tabs sit side by side in the container by stacking their left margins: 0, one width,
		// then two widths.
		lp2.leftMargin = lp1.width;
		beautyItemView.setLabel(getContext().getString(R.string.Beauty), 1);
		beautyItemView.setChosen(selectedIndex == 1);
		container.addView(beautyItemView, lp2);

		makeupItemView = new ModeItemView(getContext());
		makeupItemView.setLabel(getContext().getString(R.string.MakeUp), 2);
		makeupItemView.setChosen(selectedIndex == 2);
		LayoutParams lp3 = new LayoutParams(DensityUtil.dpToPx(getContext(), defaultWith), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
		lp3.leftMargin = lp1.width + lp2.width;
		container.addView(makeupItemView, lp3);

	}

	int curSelectedIndex;

	/**
	 * An index outside 0 to 2 leaves every tab unchosen and sends no callback, yet the container
	 * margin is still recomputed from it.
	 */
	public void setSelectedIndex(int selectedIndex) {
		curSelectedIndex = selectedIndex;

		filterItemView.setChosen(false);
		beautyItemView.setChosen(false);
		makeupItemView.setChosen(false);

		switch (selectedIndex) {
			case 0:
				filterItemView.setChosen(true);
				if (mListener != null) {
					mListener.onTabSelected(com.brinedor.beautyui.secnewui.filter.CameraTabGroup.Filter);
				}
				break;
			case 1:
				beautyItemView.setChosen(true);
				if (mListener != null) {
					mListener.onTabSelected(com.brinedor.beautyui.secnewui.filter.CameraTabGroup.Beauty);
				}
				break;
			case 2:
				makeupItemView.setChosen(true);
				if (mListener != null) {
					mListener.onTabSelected(com.brinedor.beautyui.secnewui.filter.CameraTabGroup.Makeup);
				}
				break;

			default:
				break;
		}

		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		int pre = lp.leftMargin;
		lp.leftMargin = (int) (DensityUtil.getScreenWidth(getContext()) / 2 - (selectedIndex + 0.5f) * DensityUtil.dpToPx(getContext(), defaultWith));

		// Needed so the changed margin on the existing layout params takes effect.
		container.requestLayout();

	}

	private void OnModeItemViewClicked(int index) {
		setSelectedIndex(index);
	}



	/**
	 * One tab: a centered white label whose text size grows from 11 to 14 when chosen.
	 */
	class ModeItemView extends FrameLayout {


		TextView label;

		private int index;
		public boolean selected = false;

		public ModeItemView(Context context) {
			super(context);



			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			label = new TextView(context);
			label.setTextSize(textSize);
			label.setText("default");
			label.setTextColor(Color.WHITE);

			setChosen(false);

			addView(label, lp);

			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the index given by setLabel, which is 0 until setLabel is called.
					OnModeItemViewClicked(index);
				}
			});
		}

		private float selectedTextSize = 14f;
		private float textSize = 11f;

		public void setLabel(String title, int index) {
			this.index = index;
			if (label != null) {
				label.setText(title);
			}
		}

		public void setChosen(boolean isChosen) {
			if (label != null) {
				selected = isChosen;
				if (isChosen) {
					label.setTextSize(selectedTextSize);
				} else {
					label.setTextSize(textSize);
				}
			}
		}

	}




	/**
	 * Steps to the next higher index, held at 2; setSelectedIndex runs even at the edge, so the
	 * listener is notified again.
	 */
	public void scrollToLeft() {
		int nextIndex = curSelectedIndex + 1;

		if (nextIndex <= 2) {
			setSelectedIndex(nextIndex);
		} else {
			setSelectedIndex(2);
		}

	}

	/**
	 * Steps to the next lower index, held at 0, with the same repeat notification at the edge.
	 */
	public void scrollToRight() {
		int nextIndex = curSelectedIndex - 1;

		if (nextIndex >= 0) {
			setSelectedIndex(nextIndex);
		} else {
			nextIndex = 0;
			setSelectedIndex(nextIndex);
		}
	}
}
