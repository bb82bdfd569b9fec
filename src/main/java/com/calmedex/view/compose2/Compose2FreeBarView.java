/*
 * Inflates a bar layout into this frame and, once at construction, sizes the inner bar area's
 * width from the screen width.
 */
package com.calmedex.view.compose2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calmedex.activity.R;

import unnamed.DensityUtil;

public class Compose2FreeBarView extends FrameLayout {

    View layout_free_bar_area;

    public Compose2FreeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_compose_free_bar, this, true);

        initView();
    }

    private void initView() {
        layout_free_bar_area = findViewById(R.id.layout_free_bar_area);

        // 宽度为屏幕宽度的一半
        int width = (int) (DensityUtil.getScreenWidthDp(getContext()) * 2 / 4.0f);
        ViewGroup.LayoutParams lp = layout_free_bar_area.getLayoutParams();
        lp.width = DensityUtil.dip2px(getContext(), width);
        // Changing lp.width in place does not start a new measure pass on its own, so a layout has
        // to be requested.
        layout_free_bar_area.requestLayout();
    }
}
