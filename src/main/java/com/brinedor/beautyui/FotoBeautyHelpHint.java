package com.brinedor.beautyui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** First-run help overlay: a dimmed cover the user taps away. */
public class FotoBeautyHelpHint extends View {
    public FotoBeautyHelpHint(Context context) {
        this(context, null);
    }

    public FotoBeautyHelpHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
    }
}
