/*
 * Horizontal strip of six part items held in one LinearLayout. Tapping an item moves the selection
 * to it, scrolls so the item is not left at an edge, and reports its flag (0 to 5) to the
 * listener. The first item starts selected without any listener call.
 */
package com.brinedor.makeup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calmedex.activity.R;

public class MakeUpPartScrollView extends HorizontalScrollView {

	private LinearLayout mLayout;
	private PartItemView mCurSelectedItem;
	private PartSelectListener mListener;
	private int mCurSelFlag = 0;

	public MakeUpPartScrollView(Context context) {
		super(context);
		init();
	}

	// Constructor
	public MakeUpPartScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setListener(PartSelectListener listener) {
		mListener = listener;
	}

	/**
	 * Clears any existing items, adds six with tags 0 to 5, selects the first and resets
	 * mCurSelFlag to match. The listener is not notified.
	 */
	public void intialAdjustItems(boolean flag) {

		if (mLayout.getChildCount() > 0) {
			mLayout.removeAllViews();
		}

		mCurSelectedItem = (PartItemView) this.addItem(
				R.string.eyebrow, 0);
		mCurSelFlag = 0;

		this.addItem(R.string.eyelash, 1);
		this.addItem(R.string.eyeliner, 2);
		this.addItem(R.string.eyeshadow, 3);
		this.addItem(R.string.blusher, 4);
		this.addItem(R.string.doubleeyelid, 5);
		mCurSelectedItem.setSelected(true);
	}

	/**
	 * init the view
	 */
	private final void init() {
		mLayout = new LinearLayout(getContext());
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		setScrollbarFadingEnabled(true);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setHorizontalScrollBarEnabled(false);
		// This must come after mLayout is created, because the rebuild reads and fills mLayout;
		// mLayout is attached to the scroll view only afterwards.
		intialAdjustItems(true);

		mLayout.setWeightSum(5f);
		addView(mLayout);
		mLayout.setBackgroundColor(getResources().getColor(
				R.color.black_transparent_90));
	}

	@SuppressWarnings("deprecation")
	public View addItem(int icon, int flag) {

		PartItemView view = new PartItemView(getContext(), null);
		view.setResorce(icon);
		view.setTag(flag);

		OnClickListener on = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurSelectedItem != null) {
					mCurSelectedItem.setSelected(false);
				}
				setStartScroll(v);
				mCurSelectedItem = (PartItemView) v;
				v.setSelected(true);
				// The tag was stored as an autoboxed int by addItem, so this cast holds for items
				// made there.
				mCurSelFlag = (Integer) v.getTag();
				if (mListener != null) {
					mListener.onPartSelected(mCurSelFlag);
				}
			}
		};

		view.setOnClickListener(on);
		mLayout.addView(view);
		return view;
	}

	private void setStartScroll(View v) {
		int width = getWidth();
		int left = v.getLeft();
		int w = v.getWidth();
		int x = getScrollX();
		// For example, with view width 500, item width 100 and scrollX 0, an item at left 400
		// gives 400 > 300 and 400 < 600, so the view scrolls to 100.
		if ((left - x) > (width - w * 2)
				&& ((left - x) < (width + w))) {
			smoothScrollTo(left - width + w *2, v.getTop());
		}

		// For example, with scrollX 250 and an item at left 300, the offset 50 is below 100, so
		// the view scrolls to 200.
		if (((left - x) < w) && (left - x) >= -v.getWidth()) {

			smoothScrollTo(left - w, v.getTop());

		}
	}

	public interface PartSelectListener {
		public void onPartSelected(int part);
	}

}
