package com.brinedor.beautyui.newui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Undo/redo button whose text colour shows whether it can be pressed. */
public class MNewCanSelButton extends Button {
    private int enabledColor, disabledColor;

    public MNewCanSelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedColor(int enabledColor, int disabledColor) {
        this.enabledColor = enabledColor;
        this.disabledColor = disabledColor;
        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabledColor != 0 || disabledColor != 0) {
            setTextColor(enabled ? enabledColor : disabledColor);
        }
    }
}
