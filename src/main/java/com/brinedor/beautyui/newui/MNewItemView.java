/*
 * Vertical, centered icon-over-label button whose label color follows the selected state.
 * setResourceID supplies the label, the icon and both colors; until it runs, both colors are still
 * 0.
 */
package com.brinedor.beautyui.newui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Part button: icon over label, tinted selected/unselected; disabled when the part has no makeup. */
public class MNewItemView extends LinearLayout {
    private final ImageView icon;
    private final TextView text;
    private int selColor, unselColor;

    public MNewItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        text = new TextView(context);
        addView(icon);
        addView(text);
    }

    public void setResourceID(int textId, int drawableId, int selColor, int unselColor) {
        this.selColor = selColor;
        this.unselColor = unselColor;
        text.setText(textId);
        icon.setImageResource(drawableId);
        // Re-runs the override with the current state, so the label takes the new colors at once
        // rather than at the next selection change.
        setSelected(isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        text.setTextColor(selected ? selColor : unselColor);
    }

    public void setenable(boolean enable) {
        setEnabled(enable);
        // Besides refusing clicks, the view is drawn at 40% opacity while disabled.
        setAlpha(enable ? 1f : 0.4f);
    }
}
