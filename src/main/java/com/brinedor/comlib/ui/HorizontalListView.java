/*
 * Rebuilds all item views from the adapter whenever one is set or reports a change, and lays them
 * side by side, each as tall as the view and shifted left by mOffsetX. Every touch is taken from
 * the children and fed to one GestureDetector. Drags move the offset through scrollTo, which
 * clamps it against the content width measured in the last layout, and single taps are matched to
 * a child by x position.
 */
package com.brinedor.comlib.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * AdapterView that lays its items out in one row, each as tall as the view, and scrolls them
 * sideways. A tap on an item reports it to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private final List<View> mItemViews = new ArrayList<View>();
    /**
     * Pixels scrolled from the row's start; 0 shows the first item at the left edge.
     */
    private int mOffsetX;
    /**
     * Total width of all children, known only after onLayout has run; scrollTo clamps against it.
     */
    private int mContentWidth;
    private final GestureDetector mGesture;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector see the moves and taps that
                // follow it.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the distance since the last scroll event, positive when the finger moves
                // left, so the content follows the finger.
                scrollByHorizolOffset((int) dx);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Child bounds already include the offset, so the tap's x is compared
                    // directly; the child index doubles as the adapter position because children
                    // are added in adapter order.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mOffsetX = 0;
        rebuild();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** Item views are bound again, each given its previous view to reuse. */
    private void rebuild() {
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // The view last bound at the same position is offered to the adapter for reuse.
            View old = i < mItemViews.size() ? mItemViews.get(i) : null;
            View child = mAdapter.getView(i, old, this);
            if (i < mItemViews.size()) {
                mItemViews.set(i, child);
            } else {
                mItemViews.add(child);
            }
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        // Drops remembered views beyond the new count, so after the adapter shrinks the list again
        // matches the child count.
        while (mItemViews.size() > count) {
            mItemViews.remove(mItemViews.size() - 1);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed positive width is used exactly; otherwise the width is bounded by the
            // height, exactly for MATCH_PARENT and at most for WRAP_CONTENT, e.g. in a
            // 100-pixel-tall row a wrap-content child can be up to 100 wide.
            int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, params.width == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x - mOffsetX, 0, x - mOffsetX + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        mContentWidth = x;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps children from receiving touches, so items react to taps
        // only through performItemClick.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }

    /** Scrolls so that x is the left edge, kept within the row. */
    public void scrollTo(int x) {
        // Clamps to 0..contentWidth−width, e.g. 500 px of content in a 300 px view allows 0 to
        // 200, so 250 becomes 200; content narrower than the view allows only 0.
        mOffsetX = Math.max(0, Math.min(x, Math.max(0, mContentWidth - getWidth())));
        requestLayout();
    }

    public void scrollByHorizolOffset(int dx) {
        scrollTo(mOffsetX + dx);
    }
}
