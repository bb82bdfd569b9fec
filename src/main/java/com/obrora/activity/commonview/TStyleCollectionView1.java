package com.obrora.activity.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.calmedex.activity.R;

/** Bottom bar of template styles: the style strip (horizontalReuseListView1) and a download button. */
public class TStyleCollectionView1 extends FrameLayout {

    public TStyleCollectionView1(Context context) {
        this(context, null);
    }

    public TStyleCollectionView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_style_collection, this, true);
    }
}
