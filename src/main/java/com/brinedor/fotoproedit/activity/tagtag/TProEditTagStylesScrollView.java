/*
 * Shows a horizontally scrolling row of style items and tracks which single item is currently
 * selected. addItem builds each item from an icon name and keeps it only when the item reports
 * that its file was read. Clicking a new item deselects the previous one and scrolls the new one
 * toward view. The click then passes the item's integer tag to the listener. mCurSelectedItem is
 * the shared selection state that addItem, the click handler and setAllUnselected all read or
 * reset.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calmedex.activity.R;

public class TProEditTagStylesScrollView extends HorizontalScrollView {
	private static final String TAG = "TProEditTagHolidaysScrollView";
	private LinearLayout mLayout;
	/**
	 * Holds the item most recently made current; the click handler compares against it to skip
	 * repeat clicks, and it is null until an item is selected or after setAllUnselected.
	 */
	private TagImageItemView mCurSelectedItem;
	private OnStyleSelectedListener mListener;

	public void setListener(OnStyleSelectedListener l) {
		mListener = l;
	}
	
	public interface OnStyleSelectedListener{
		void onStyleSelected(int styleType);
	}
	
	public TProEditTagStylesScrollView(Context context) {
		super(context);
		init();
	}

	public TProEditTagStylesScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private final void init() {
		mLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mLayout.setLayoutParams(l);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		setHorizontalScrollBarEnabled(false);
		addView(mLayout);
	}
	
	/**
	 * The tag is stored on the view as a boxed Integer so the click handler can cast it back and
	 * report it as the style type.
	 */
	public void addItem(String iconName, boolean isLocal,int tag, boolean select) {
		try {
			TagImageItemView view = new TagImageItemView(getContext(), null);
			view.setIconResouce(iconName, tag);
			
			// Items whose icon file could not be read are dropped without any log entry, so the
			// row can hold fewer items than addItem calls.
			if(view.isReadFileSucceed()) {
				view.setTag(tag);
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.item_horizon_btn));
				view.setClickable(true);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicking the item that is already current does nothing, so the listener
						// only fires on a change of selection.
						if (mCurSelectedItem != v) {
							if (mCurSelectedItem != null) {
								((TagImageItemView) mCurSelectedItem)
										.setSelected(false);
							}
							mCurSelectedItem = (TagImageItemView) v;
							setStartScroll(mCurSelectedItem);

							((TagImageItemView) v).setSelected(true);

							if (mListener != null) {
								mListener.onStyleSelected((Integer)v.getTag());
							}
						}
					}
				});

				view.setSelected(false);
				mLayout.addView(view);

				// Passing select makes this item current without a click and without notifying the
				// listener.
				if (select) {
					mCurSelectedItem = view;
					((TagImageItemView) mCurSelectedItem).setSelected(true);
				} else {
					view.setSelected(false);
				}
			}
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public void clearScollViewItem(){
		mLayout.removeAllViews();
	}
	
	/**
	 * With width 500, item width 100 and scrollX 0, an item at left 420 falls in the right-edge
	 * band (above 300, below 600), so the view scrolls to 420-500+200=120 and leaves the item at
	 * 300, one item width short of the edge.
	 */
	private void setStartScroll(View view){
		int width = getWidth();
		int leftDis = view.getLeft();
		int w = view.getWidth();
		
		int curX = getScrollX();
		if ((leftDis - curX > width - 2*w)  &&  (leftDis - curX < width + w) ) {
			int dis = leftDis - width + 2*w;
			smoothScrollTo(dis, view.getTop());
		}
		
		// Near the left edge, with scrollX 300 and the item at 350, the offset 50 is below one
		// item width, so the view scrolls to 250 and the item ends up 100 pixels in from the left.
		if (leftDis - curX < w && leftDis - curX >= -view.getWidth()) {
			int dis = leftDis - w;
			smoothScrollTo(dis, view.getTop());
		}		
	}
	
	public void setAllUnselected() {
		if (mCurSelectedItem != null) {
			mCurSelectedItem.setSelected(false);
			mCurSelectedItem = null;
		}
	}
}
