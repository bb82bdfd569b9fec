package com.calmedex.view.compose2.freebg;

import android.content.Context;
import android.util.AttributeSet;

import com.calmedex.view.compose2.free.FreeCollageScrollPageView;

/** The pager of background styles; it pages as the layout pager does. */
public class FreeCollageBgScrollPageView extends FreeCollageScrollPageView {
    public FreeCollageBgScrollPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
