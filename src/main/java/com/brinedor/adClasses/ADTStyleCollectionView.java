/*
 * Inflates ad_mag_compose_bottom_view into itself when built from XML, acting only as a container
 * for that layout's views.
 */
package com.brinedor.adClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.calmedex.activity.R;

public class ADTStyleCollectionView extends LinearLayout {

    public ADTStyleCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.ad_mag_compose_bottom_view, this, true);
    }
}
