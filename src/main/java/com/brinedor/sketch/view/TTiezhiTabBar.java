/*
 * Shows a horizontally scrolling strip of text tabs built from a list of TabBarItem and reports
 * taps to a listener. addTabBarItems replaces all tabs with new TabItemView cells inside one
 * horizontal LinearLayout, which is the scroll view's only child. A shared click handler tracks
 * the single selected cell, recolors it, scrolls the strip one tab width and then calls the
 * listener.
 */
package com.brinedor.sketch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

import java.util.ArrayList;

import unnamed.TabBarItem;

public class TTiezhiTabBar extends HorizontalScrollView
{
    /**     * Interface definition for a callback to be invoked     * when a tab is selected or deselected.     */
    public interface OnTabSelectedListener {
        void onTabSelected(int index, TabBarItem tab);
    }

    private static final CharSequence EMPTY_TITLE = "";

    /**
     * Creating this in a field initializer works because initializers run after the superclass
     * constructor, so getContext() already returns the context.
     */
    private final LinearLayout mTabLayout = new LinearLayout(getContext());

    private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TabBarItem item = null;
            TabItemView tabView = (TabItemView)view;
            if (mCurrentSelectedTabView != null) {
                // Tapping the selected tab again clears the selection, leaving no tab selected.
                if (tabView.tabIndex == mCurrentSelectedTabView.tabIndex) {
                    mCurrentSelectedTabView.setSelected(false);
                    mCurrentSelectedTabView = null;
                }
                else
                {
                    mCurrentSelectedTabView.setSelected(false);
                    tabView.setSelected(true);
                    mCurrentSelectedTabView = tabView;
                }
            }
            else {
                tabView.setSelected(true);
                mCurrentSelectedTabView = tabView;
            }

            // Scroll by one tab width toward the side the tapped tab is on
            if (tabView.getLeft() - getScrollX() < (getWidth() * 0.5))
                TTiezhiTabBar.this.smoothScrollBy(-tabView.getWidth(), 0);
            else
                TTiezhiTabBar.this.smoothScrollBy(tabView.getWidth(), 0);

            // The index is always the tapped tab's. The item is null when the tap cleared the
            // selection, because the local item is never assigned.
            if (listener != null) {
                listener.onTabSelected(tabView.tabIndex, (mCurrentSelectedTabView != null ? mCurrentSelectedTabView.item : item));
            }
        }
    };

    public TTiezhiTabBar(Context context)
    {
        this(context, null);
    }

    public TTiezhiTabBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The scroll bar is hidden, but the strip can still be scrolled.
        setHorizontalScrollBarEnabled(false);

        mTabLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // HorizontalScrollView holds a single direct child, so every tab goes into mTabLayout.
        addView(mTabLayout);
    }

    private void addTabItemView(int tabIndex, TabBarItem tabBarItem)
    {
        TabItemView tabView = new TabItemView(getContext());
        tabView.tabIndex = tabIndex;

        tabView.setFocusable(true);
        tabView.setOnClickListener(mTabClickListener);

        tabView.bindItem(tabBarItem);

        // Each tab keeps its content width with weight 0, so a wide set overflows and scrolls
        // instead of being squeezed.
        mTabLayout.addView(tabView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0));
    }

    public void addTabBarItems(ArrayList<TabBarItem> items)
    {
        // The old tabs and the selection reference are dropped together, so no cell that is no
        // longer shown stays selected. Tab indices are positions in the new list.
        mTabLayout.removeAllViews();
        mCurrentSelectedTabView = null;

        int itemCount = items.size();
        for (int i = 0; i < itemCount; ++i) {
            addTabItemView(i, items.get(i));
        }

        if (mSelectedTabIndex > itemCount) {
            mSelectedTabIndex = itemCount - 1;
        }

        requestLayout();
    }

    class TabItemView extends FrameLayout
    {
        public int tabIndex;
        public TabBarItem item;
        private TextView titleView;

        public TabItemView(Context context)
        {
            super(context, null);

            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The cell layout is attached to this frame, and it must contain a TextView with id
            // textView.
            inflater.inflate(R.layout.tab_page_indicator_cell, this, true);

            titleView = (TextView) this.findViewById(R.id.textView);
            // White matches the unselected color set in setSelected.
            titleView.setTextColor(0xFFFFFFFF);
        }

        public void bindItem(TabBarItem tabBarItem)
        {
            item = tabBarItem;

            titleView.setText(tabBarItem.title);
        }

        @Override
        public void setSelected(boolean selected) {
            // Calling super keeps the view's selected state, so drawables keyed to that state
            // still update alongside the text color.
            super.setSelected(selected);

            if (selected) {
                titleView.setTextColor(0xFF0080FF);
            }
            else {
                titleView.setTextColor(0xFFFFFFFF);
            }
        }
    }

    public OnTabSelectedListener listener;
    private TabItemView mCurrentSelectedTabView;
    private int mSelectedTabIndex;
}
