/*
 * Builds a fixed horizontal row of seven tag-type items, each with a white icon, a label and an
 * integer type id between 200 and 206. The item with id 201 starts as the current and selected
 * item. Clicking a different item moves the selection to it and reports its id to the type
 * listener. Clicking the current, already selected item can instead clear the selection through
 * the clear listener. Both listeners are optional, and mCurSelectedItem is the state all clicks
 * share.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calmedex.activity.R;

public class TProEditTagTypeScrollView extends HorizontalScrollView {
	private static final String TAG = "TTagListScrollView";
	private LinearLayout mLayout;
	/**
	 * Never null: init sets it from addItem's return value, and the click handler only ever
	 * replaces it with the clicked view.
	 */
	private TagItemView mCurSelectedItem;
	private OnTagTypeSelectedListener mListener;
	private OnTagItemClearListener itemListener;

	public void setListener(OnTagTypeSelectedListener l) {
		mListener = l;
	}

	public void setTagItemListener(OnTagItemClearListener l) {
		itemListener = l;
	}

	public TProEditTagTypeScrollView(Context context) {
		super(context);
		init();
	}

	public TProEditTagTypeScrollView(Context context, AttributeSet attrs) {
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

		// addItem returns the new view so the first item can become the initial current item; the
		// order of these calls fixes the left-to-right order of the row.
		mCurSelectedItem = (TagItemView)addItem(R.drawable.gr_tag_stylish, 201,
				getContext().getString(R.string.tag_stylish));
		addItem(R.drawable.gr_tag_hoildays, 206, getContext()
				.getString(R.string.tag_hoildays));
		addItem(R.drawable.gr_tag_location_ui, 200,
				getContext().getString(R.string.tag_location));
		addItem(R.drawable.gr_tag_pets, 203,
				getContext().getString(R.string.tag_pets));
		addItem(R.drawable.gr_tag_cool, 202,
				getContext().getString(R.string.tag_cool));
		addItem(R.drawable.gr_tag_food, 205,
				getContext().getString(R.string.tag_food));
		addItem(R.drawable.gr_tag_objects, 204,
				getContext().getString(R.string.tag_objects));

		mCurSelectedItem.setSelected(true);
	}

	/**
	 * Sets only the selected state of the current item; other items and both listeners are left
	 * untouched.
	 */
	public void initItemSelect(boolean selected) {
		mCurSelectedItem.setSelected(selected);
	}

	public View addItem(int res, int tag, String text) {
		final TagItemView itemView = new TagItemView(getContext(),null);
		itemView.setIconRes(res);
		itemView.setIconColor(Color.WHITE);
		itemView.setTextColor(Color.WHITE);

		itemView.setText(text);
		itemView.setTag(tag);
		itemView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.item_horizon_btn));
		itemView.setClickable(true);
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the current item that is not selected falls through below, so it is
				// selected again and its id is reported a second time.
				if (mCurSelectedItem == v) {
					if (mCurSelectedItem.isSelected()) {
						// Without a clear listener, a click on the selected current item does
						// nothing; with one, the item is deselected, its icon and text go back to
						// white, and the type listener is not called.
						if (itemListener != null) {
							mCurSelectedItem.setSelected(false);
							itemView.setIconColor(Color.WHITE);
							itemView.setTextColor(Color.WHITE);
							itemListener.onTagItemCleared();
						}

						return;
					}
				} else {
					// Switching items deselects the old one before the new one becomes current, so
					// at most one item is selected at a time.
					if (mCurSelectedItem != null) {
						((TagItemView) mCurSelectedItem).setSelected(false);
					}
					mCurSelectedItem = (TagItemView) v;
				}

				((TagItemView) v).setSelected(true);

				// The boxed tag set in addItem is unboxed here and passed as the type id.
				if (mListener != null) {
					mListener.onTagTypeSelected((Integer) v.getTag());
				}
			}
		});
		mLayout.addView(itemView);

		return itemView;
	}

	public interface OnTagTypeSelectedListener {
		void onTagTypeSelected(int typeId);
	}

	public interface OnTagItemClearListener {
		void onTagItemCleared();
	}

	/** The clear listener under the name the tag screen implements. */
	public interface OnTProEditTagTypeItemCleardListener extends OnTagItemClearListener {
	}
}
