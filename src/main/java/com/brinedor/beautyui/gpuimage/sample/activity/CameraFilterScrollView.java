package com.brinedor.beautyui.gpuimage.sample.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

/** The camera's live filter strip: one cell per name of R.array.videosticker_filters. */
public class CameraFilterScrollView extends HorizontalScrollView {
    public interface FilterListener {
        void onFilterSelected(String filterKey, int index, String name);
    }

    private final LinearLayout layout;
    private final String[] names;
    private FilterListener listener;
    private int selected = 0;

    public CameraFilterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new LinearLayout(context);
        addView(layout);
        names = context.getResources().getStringArray(R.array.videosticker_filters);
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            TextView cell = new TextView(context);
            cell.setText(names[i]);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(24, 12, 24, 12);
            cell.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    select(index, true);
                }
            });
            layout.addView(cell);
        }
        select(0, false);
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    private void select(int index, boolean notify) {
        selected = index;
        for (int i = 0; i < layout.getChildCount(); i++) {
            ((TextView) layout.getChildAt(i)).setTextColor(i == index ? Color.rgb(0, 160, 255) : Color.WHITE);
        }
        if (notify && listener != null) {
            listener.onFilterSelected(String.valueOf(index), index, names[index]);
        }
    }

    public void setItemSelected(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) select(i, false);
        }
    }

    /** A fling moves to the next (true) or previous filter, wrapping around. */
    public void setScrollSelected(boolean next) {
        select((selected + (next ? 1 : names.length - 1)) % names.length, true);
    }
}
