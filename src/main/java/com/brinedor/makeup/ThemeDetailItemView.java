/*
 * Inflates an effect item with an icon, a label and a selection background, and mirrors this
 * view's selected state onto that background.
 */
package com.brinedor.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmedex.activity.R;

public class ThemeDetailItemView extends FrameLayout {

    private ImageView mResIcon;
    private ImageView mIconBg;
    private TextView mIconText;

    public ThemeDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_makeup_items, this, true);
        mResIcon = (ImageView)findViewById(R.id.item_icon);
        mIconBg = (ImageView)findViewById(R.id.item_bg_select);
        mIconText = (TextView)findViewById(R.id.item_text);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Passing the state to the background image view lets its drawable show the highlight.
        mIconBg.setSelected(selected);
    }

    /**
     * The bitmap may be null, which leaves the icon empty; the item is also reset to unselected.
     */
    public void setIcon(Bitmap bm, String text) {

        this.setSelected(false);
        mResIcon.setImageBitmap(bm);
        mIconText.setText(text);
    }

    public void setIconTextColor(int textColor) {
        mIconText.setTextColor(textColor);
    }
}
