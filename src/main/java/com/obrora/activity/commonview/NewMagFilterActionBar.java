/*
 * Builds a row of six equal-width items, All and 1 to 5, where each child's index is the photo
 * count it filters by (0 for All). A tap passes that count to the attached library fragment and
 * turns that item blue. setFragment marks the fragment's current filter, so the bar shows no
 * selection until a fragment is set.
 */
package com.obrora.activity.commonview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrora.activity.library.fragment.NewMagLibraryFragment;

/**
 * The library's filter menu: shows the templates of the current tab for all photo counts or for
 * one count (1 to 5 photos).
 */
public class NewMagFilterActionBar extends LinearLayout {
    private NewMagLibraryFragment fragment;

    public NewMagFilterActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The child order must stay as built, because select compares child indexes to the filter
        // value.
        for (int count = 0; count <= 5; count++) {
            final int imageCount = count;
            TextView item = new TextView(context);
            item.setText(count == 0 ? "All" : String.valueOf(count));
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment != null) {
                        fragment.setFilterImageCount(imageCount);
                    }
                    select(imageCount);
                }
            });
            // A width of 0 with weight 1 splits the bar evenly among the six items.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** The tab the menu filters; its current filter is marked. */
    public void setFragment(NewMagLibraryFragment fragment) {
        this.fragment = fragment;
        // fragment must not be null here, because its filter is read at once.
        select(fragment.getFilterImageCount());
    }

    private void select(int imageCount) {
        // A count outside 0 to 5 leaves every item white.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == imageCount ? 0xFF007AFF : Color.WHITE);
        }
    }
}
