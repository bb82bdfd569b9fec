/*
 * Inflates a makeup part item with a text label and an icon, and shows selection by tinting the
 * icon background. It also keeps the label's string resource id and a filter path in the icon's
 * tag.
 */
package com.brinedor.makeup;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmedex.activity.R;

public class PartItemView extends FrameLayout {
    private TextView mResText;
    private int textId;
    private ImageView mResIcon;

    public PartItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_makeup_partitem, this, true);
        mResIcon = (ImageView) findViewById(R.id.item_icon);
        mResText = (TextView)findViewById(R.id.item_text);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // SRC_IN recolors the background's shape: unselected_bg when selected and white
            // otherwise. The layout must give the icon a background, or getBackground returns
            // null.
            mResIcon.getBackground().setColorFilter(getResources().getColor(R.color.unselected_bg), PorterDuff.Mode.SRC_IN);
        } else {
            mResIcon.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * resIndex is a string resource id; it is stored for getTextRes and applies the unselected
     * tint.
     */
    public void setResorce(int resIndex) {
        textId = resIndex;
        mResText.setText(textId);
        setSelected(false);

    }

    public int getTextRes() {
        // Returns 0 until setResorce is called.
        return textId;
    }

    public String getText() {
        return mResText.getText().toString();
    }

    public void setFilterPath(String filterPath) {
        mResIcon.setTag(filterPath);
    }

    public String getFilterPath() {
        // Throws if no filter path was set, because the tag is null.
        return mResIcon.getTag().toString();
    }
}
