/*
 * Builds a horizontal strip of text items inside a single LinearLayout, the one child the scroll
 * view holds. Each item carries its filter name as its tag. A tap marks the item selected through
 * select, which unmarks the previous one, and then reports the name to the callback if one is set.
 * Selection can also be set by index or by name, or cleared, without a tap.
 */
package com.calmedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

/**
 * Horizontal strip of filters by name, at most one selected. A tap selects the item and reports
 * its filter name through FilterSelectedCallback.
 */
public class TFilterListScrollView extends HorizontalScrollView {
    private LinearLayout mLayout;
    /**
     * The one item shown selected, or null; select keeps this in step with the views' selected
     * state.
     */
    private View mCurSelectedItem;
    private FilterSelectedCallback mCallback;

    public interface FilterSelectedCallback {
        void filterSelected(String filterName);
    }

    public TFilterListScrollView(Context context) {
        super(context);
        init();
    }

    public TFilterListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        setHorizontalScrollBarEnabled(false);
        addView(mLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(FilterSelectedCallback callback) {
        mCallback = callback;
    }

    /** The item shows the filter's name; its tag is the name the callback reports. */
    public void addFilterItem(String icon, String filterName) {
        // Items are appended in call order, so an item's index is its place in the strip.
        TextView item = new TextView(getContext());
        item.setText(filterName);
        item.setTag(filterName);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(getResources().getColorStateList(R.color.pip_filter_item_text));
        item.setBackgroundResource(R.drawable.pip_filter_item_bg);
        int size = getResources().getDimensionPixelSize(R.dimen.pip_filter_item_size);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(v);
                if (mCallback != null) {
                    mCallback.filterSelected((String) v.getTag());
                }
            }
        });
        mLayout.addView(item, new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public int getItemCount() {
        return mLayout.getChildCount();
    }

    public void cancelSelected() {
        select(null);
    }

    /** Selects the item at index; notify also reports it as a tap would. */
    public void setItemSelected(int index, boolean notify) {
        // An index outside the items does nothing and leaves the selection as it was.
        if (index < 0 || index >= mLayout.getChildCount()) {
            return;
        }
        View item = mLayout.getChildAt(index);
        if (notify) {
            // performClick runs the item's own listener, so selection and the callback happen just
            // as on a tap.
            item.performClick();
        } else {
            select(item);
        }
    }

    public void setItemSelectedWithNoActionByFilterName(String filterName) {
        for (int i = 0; i < mLayout.getChildCount(); i++) {
            View item = mLayout.getChildAt(i);
            // Names match ignoring case and the first match wins. With no match the current
            // selection stays, and no callback is made in either case.
            if (((String) item.getTag()).equalsIgnoreCase(filterName)) {
                select(item);
                return;
            }
        }
    }

    /**
     * Null clears the selection. The previous item is unmarked first, so at most one item is
     * selected at a time.
     */
    private void select(View item) {
        if (mCurSelectedItem != null) {
            mCurSelectedItem.setSelected(false);
        }
        mCurSelectedItem = item;
        if (item != null) {
            item.setSelected(true);
        }
    }
}
