package com.brinedor.beautyui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** The beauty screen's tool strip; its tools are named by MainToolState. */
public class TBeautyAdjustScrollView extends HorizontalScrollView {
    public enum MainToolState {
        FotoBeauty, EyeBag
    }

    public TBeautyAdjustScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
