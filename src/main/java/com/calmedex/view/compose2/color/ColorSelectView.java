/*
 * Rebuilds rows of tappable swatches from the fixed COLORS table each time
 * setMaxSizeWithDoubleLine is called. A swatch's click hands its colour straight to the listener,
 * if one is set.
 */
package com.calmedex.view.compose2.color;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** Two rows of colour swatches; a tap reports the swatch's colour. */
public class ColorSelectView extends LinearLayout {
    public static final int[] COLORS = {
            Color.WHITE, Color.BLACK, 0xffe53935, 0xfffb8c00, 0xfffdd835, 0xff43a047, 0xff00acc1, 0xff1e88e5,
            0xff8e24aa, 0xfff48fb1, 0xff795548, 0xff9e9e9e, 0xffffccbc, 0xffc8e6c9, 0xffbbdefb, 0xfffff9c4};

    public interface OnColorSelectorListener {
        void onColorSelector(int color);
    }

    private OnColorSelectorListener listener;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnColorSelectorListener(OnColorSelectorListener listener) {
        this.listener = listener;
    }

    /** Lays the swatches out in two rows of the width, each swatch of the height. */
    public void setMaxSizeWithDoubleLine(int width, int height) {
        // Old swatches are removed first, so calling this again rebuilds the rows rather than
        // adding to them.
        removeAllViews();
        // Each row holds half the colours, rounded up: 16 colours give 8 per row, and an odd count
        // puts the extra one in the first row.
        int perRow = (COLORS.length + 1) / 2;
        // Swatches are square and bounded by both the row's share of the width and the height.
        // Width 640 and height 100 give min(100, 80) = 80.
        int size = Math.max(1, Math.min(height, width / perRow));
        for (int row = 0; row < 2; row++) {
            LinearLayout line = new LinearLayout(getContext());
            for (int i = row * perRow; i < Math.min(COLORS.length, (row + 1) * perRow); i++) {
                final int color = COLORS[i];
                View swatch = new View(getContext());
                swatch.setBackgroundColor(color);
                swatch.setTag(color);
                swatch.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onColorSelector(color);
                        }
                    }
                });
                // Each swatch is 4 pixels smaller than its cell and has a 2 pixel margin on every
                // side, so it still takes size pixels.
                LayoutParams lp = new LayoutParams(size - 4, size - 4);
                lp.setMargins(2, 2, 2, 2);
                line.addView(swatch, lp);
            }
            addView(line);
        }
    }
}
