/*
 * Inflates one thumbnail cell for a filter list: an image view plus a highlight background that
 * setViewSelected shows or hides. A click on the cell passes the filterItem field to the listener,
 * if one is set.
 */
package com.brinedor.wiw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brinedor.fotoproedit.activity.zimu.TCustomSafeImageView;
import com.calmedex.activity.R;

import unnamed.FilterItem;

public class TWiwTextFilterItemView extends FrameLayout{
    Context mContext;

    View itemBg;
    TCustomSafeImageView itemImageView;
    FilterItem filterItem;

    private OnFilterItemClickListener lisener;

    public interface OnFilterItemClickListener{
        void onFilterItemSelected(FilterItem filterItem);
    }

    public void setTWiwTextFilterItemViewLisener(OnFilterItemClickListener lisener){
        this.lisener = lisener;
    }

    public TWiwTextFilterItemView(Context context) {
        super(context);
        initView(context);
    }

    public TWiwTextFilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TWiwTextFilterItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(
                R.layout.view_wiwtext_filteritem, this, true);

        // The highlight is a fixed blue and starts hidden, so a cell stays unselected until
        // setViewSelected(true) is called.
        itemBg = (View) findViewById(R.id.item_bg);
        itemBg.setBackgroundColor(0xFF007AFF);

        itemBg.setVisibility(INVISIBLE);
        itemImageView = (TCustomSafeImageView) findViewById(R.id.item_imageview);

        // The listener is read when the click happens, so setting it after construction still
        // works.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lisener != null){
                    lisener.onFilterItemSelected(filterItem);
                }
            }
        });


    }

    /**
     * INVISIBLE, unlike GONE, keeps the background's space in the layout, so selecting a cell does
     * not move its image.
     */
    public void setViewSelected(boolean isSelected){
        if(isSelected){
            itemBg.setVisibility(VISIBLE);
        }else{
            itemBg.setVisibility(INVISIBLE);
        }
    }

    public void setResBitmap(Bitmap bitmap){
        itemImageView.setImageBitmap(bitmap);
    }
}
