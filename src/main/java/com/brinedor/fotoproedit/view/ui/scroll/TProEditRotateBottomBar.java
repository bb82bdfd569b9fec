/*
 * Builds four equal buttons in code, in the order left, right, flip-h, flip-v, each labelled from
 * a string resource. A tap forwards only the button's tag, and the bar keeps no state about
 * earlier taps. Taps before setListner are dropped.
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
 * Bottom bar of the rotate editor: each tap sends its tool's tag ("left", "right", "flip-h",
 * "flip-v") to the listener.
 */
public class TProEditRotateBottomBar extends LinearLayout {
    private ProEditActionListener listener;

    public TProEditRotateBottomBar(Context context) {
        this(context, null);
    }

    public TProEditRotateBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addItem(R.string.rotate_left, "left");
        addItem(R.string.rotate_right, "right");
        addItem(R.string.flip_horizontal, "flip-h");
        addItem(R.string.flip_vertical, "flip-v");
    }

    private void addItem(int textRes, final String tag) {
        TextView item = new TextView(getContext());
        item.setText(textRes);
        item.setTextColor(0xFFFFFFFF);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundResource(R.drawable.item_horizon_btn);
        item.setTag(tag);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The second argument is always null here, whereas the main tool row passes
                    // itself.
                    listener.itemSelected(tag, null);
                }
            }
        });
        // Width 0 with weight 1 gives each of the four buttons a quarter of the bar's width.
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setListner(ProEditActionListener listener) {
        this.listener = listener;
    }
}
