/*
 * Inflates a part item whose icon background is a drawable resource and whose icon tag holds a
 * filter path string.
 */
package com.brinedor.makeup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmedex.activity.R;

public class PartDetailItemView extends FrameLayout {

    private ImageView mResIcon;

    public PartDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_makeup_part_items, this, true);
        mResIcon = (ImageView) findViewById(R.id.item_icon);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    /**
     * idx is a drawable resource id; setting it also clears the selection.
     */
    public void setResorce(int idx) {

        this.setSelected(false);
        mResIcon.setBackgroundResource(idx);
    }

    public void setFilterPath(String filterPath) {
        mResIcon.setTag(filterPath);
    }

    /**
     * setFilterPath must run first, since a null tag makes toString throw.
     */
    public String getFilterPath() {
        return mResIcon.getTag().toString();
    }
}
