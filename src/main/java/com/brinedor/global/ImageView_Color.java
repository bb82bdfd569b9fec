/*
 * Overrides setSelected to tint the image with one fixed color while selected and to remove any
 * color filter when not selected.
 */
package com.brinedor.global;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Tab icon that is tinted while selected. */
public class ImageView_Color extends ImageView {

    public ImageView_Color(Context context) {
        this(context, null);
    }

    public ImageView_Color(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Clearing also drops a filter set by other code, so this view's filter follows the
        // selection state alone.
        if (selected) {
            setColorFilter(Color.rgb(0xFF, 0x8C, 0x00));
        } else {
            clearColorFilter();
        }
    }
}
