/*
 * Row of equally wide image steps, rebuilt from a drawable array, where the chosen index is kept
 * in position and shown by marking only that child selected. Taps both select and report, while
 * setPosition alone never notifies the listener.
 */
package com.brinedor.beautyui.secnewui.filter.softenSeekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** A row of level steps; tapping one selects it and reports its index. */
public class SoftenChangeView extends LinearLayout {
    public interface OnLevelChangeListener {
        void onLevelChanged(int level);
    }

    private OnLevelChangeListener listener;
    private int position;

    public SoftenChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One step per drawable. */
    public void setDrawable(int[] drawables) {
        removeAllViews();
        for (int i = 0; i < drawables.length; i++) {
            final int level = i;
            ImageView step = new ImageView(getContext());
            step.setImageResource(drawables[i]);
            step.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The step is marked selected before the listener hears of it, so the listener
                    // sees the row already updated.
                    setPosition(level);
                    if (listener != null) {
                        listener.onLevelChanged(level);
                    }
                }
            });
            addView(step, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Reapplies the kept index to the new steps; with three drawables only 0 to 2 match, so a
        // larger or negative index leaves no step selected.
        setPosition(position);
    }

    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setListener(OnLevelChangeListener listener) {
        this.listener = listener;
    }
}
