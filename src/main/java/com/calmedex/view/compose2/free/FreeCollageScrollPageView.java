/*
 * Wraps a ViewPager that is created in code and fills this frame. Callers give it an adapter,
 * reach it directly, or jump to a page.
 */
package com.calmedex.view.compose2.free;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A pager of item pages (layouts or background styles) that fills this view. */
public class FreeCollageScrollPageView extends FrameLayout {
    private final ViewPager pager;

    public FreeCollageScrollPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // A view made in code has no id, so the pager is given a generated one.
        pager.setId(generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDataAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
    }

    public ViewPager getPager() {
        return pager;
    }

    public void setSelectedPageIndex(int index) {
        // false jumps to the page without the scroll animation.
        pager.setCurrentItem(index, false);
    }
}
