/*
 * Inflates a category item whose icon is loaded from an app asset, with a label and a selection
 * background that follows this view's selected state.
 */
package com.brinedor.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

import com.calmedex.activity.R;

public class ThemeItemView extends FrameLayout {

    private ImageView mResIcon;
    private TextView mResText;
    private ImageView mResBg;

    public ThemeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_makeup_item, this, true);
        mResIcon = (ImageView)findViewById(R.id.item_icon);
        mResText = (TextView)findViewById(R.id.item_text);
        mResBg = (ImageView)findViewById(R.id.item_bg_select);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mResBg.setSelected(selected);
    }

    /**
     * areaImg is an asset path. Any failure opening or decoding it is swallowed, so the icon keeps
     * its previous background while text and colors still apply.
     */
    public void setResorce(String text, String areaImg, int color, int bgcolor) {
        this.setSelected(false);
        mResText.setText(text);

        // try-with-resources closes the asset stream even when decoding throws.
        try (InputStream in = getContext().getAssets().open(areaImg)) {
            Bitmap iconBm = BitmapFactory.decodeStream(in);
            Drawable d = new BitmapDrawable(getResources(), iconBm);
            mResIcon.setBackgroundDrawable(d);
        } catch (Exception e) {
        }
        // Colors are ARGB ints; Color.TRANSPARENT shows no background behind the label.
        mResText.setBackgroundColor(bgcolor);
        mResText.setTextColor(color);
    }

    public String getText() {
        return mResText.getText().toString();
    }
}
