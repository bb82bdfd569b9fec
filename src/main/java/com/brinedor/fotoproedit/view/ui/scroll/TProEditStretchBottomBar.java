/*
 * Builds two equal buttons, vertical then horizonal, and keeps exactly one of them in the selected
 * state. The selected field always holds the marked button, starting with the vertical one. Each
 * tap moves the mark before the listener hears the tag.
 */
package com.brinedor.fotoproedit.view.ui.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

import unnamed.ProEditActionListener;

/**
 * Bottom bar of the stretch editor: chooses the stretch direction. A tap sends the tag
 * "vertical" or "horizonal" to the listener and marks that button selected.
 */
public class TProEditStretchBottomBar extends LinearLayout {
    private ProEditActionListener listener;
    private View selected;

    public TProEditStretchBottomBar(Context context) {
        this(context, null);
    }

    public TProEditStretchBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addItem(R.string.stretch_vertical, "vertical").setSelected(true);
        addItem(R.string.stretch_horizontal, "horizonal");
        // Child 0 is the vertical button, matching the setSelected(true) above, so the first tap
        // has a view to unmark.
        selected = getChildAt(0);
    }

    private View addItem(int textRes, final String tag) {
        TextView item = new TextView(getContext());
        item.setText(textRes);
        item.setTextColor(0xFFFFFFFF);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundResource(R.drawable.item_horizon_btn);
        item.setTag(tag);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button that is already selected unmarks and remarks it, and its tag
                // is still sent again.
                selected.setSelected(false);
                selected = v;
                v.setSelected(true);
                if (listener != null) {
                    // Tags are sent as spelled, including "horizonal", so the listener must
                    // compare against that spelling.
                    listener.itemSelected(tag, null);
                }
            }
        });
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return item;
    }

    public void setListner(ProEditActionListener listener) {
        this.listener = listener;
    }
}
