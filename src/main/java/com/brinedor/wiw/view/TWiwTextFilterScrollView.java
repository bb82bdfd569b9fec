/*
 * Shows a horizontally scrolling strip with one TWiwTextFilterItemView per FilterItem, all placed
 * in a single horizontal LinearLayout. fillScrollViewWithTextFilterItems rebuilds the strip and
 * hands each new item view the listener stored at that moment. The listener must therefore be set
 * before filling, because later changes do not reach views already built. After filling,
 * setBmpByFilterItem and setSelectedByFilterItem find item views by matching FilterItem id.
 */
package com.brinedor.wiw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.FilterItem;

public class TWiwTextFilterScrollView extends HorizontalScrollView{

    List<TWiwTextFilterItemView> mFilterItemViews;
    List<FilterItem> mFilterItems;
    private TWiwTextFilterItemView.OnFilterItemClickListener lisener;
    
    int itemHeight;
    int itemWidth;
    
    Context mContext;

    private LinearLayout mLayout;

    
    public TWiwTextFilterScrollView(Context context) {
        super(context);
        initView(context);
    }

    public TWiwTextFilterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TWiwTextFilterScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;
        
        // Sizes are turned from dp to pixels once here, so every item view is 54 dp wide and 56 dp
        // tall on any screen density.
        itemHeight = DensityUtil.dpToPx(mContext, 56.0F);
        itemWidth = DensityUtil.dpToPx(mContext, 54.0F);
        
        mFilterItems = new ArrayList<FilterItem>();
        mFilterItemViews = new ArrayList<TWiwTextFilterItemView>();
        
        mLayout = new LinearLayout(getContext());
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        setHorizontalScrollBarEnabled(false);
        
        // A HorizontalScrollView holds a single child, so all item views go into mLayout, never
        // into this view directly.
        addView(mLayout);
    }
    
    public void setOnWiwTextFilterItemViewLisener(TWiwTextFilterItemView.OnFilterItemClickListener lisener){
        this.lisener = lisener;
    }
    
    /**
     * The given list is kept by reference, not copied, and replaces any earlier one.
     */
    public void fillScrollViewWithTextFilterItems(List<FilterItem> filterItems){
        mFilterItems = filterItems;
        
        // Both the old child views and the lookup list are cleared, so the id searches below only
        // ever see items from the latest fill.
        mLayout.removeAllViews();
        mFilterItemViews.clear();
        
        for (int idx = 0; idx < filterItems.size(); idx++) {
            FilterItem imgItem = filterItems.get(idx);
            FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            para.gravity = Gravity.TOP | Gravity.LEFT;
            
            TWiwTextFilterItemView itemView = new TWiwTextFilterItemView(mContext);
            // The listener is copied now; calling setOnWiwTextFilterItemViewLisener after this has
            // no effect on these views.
            itemView.setTWiwTextFilterItemViewLisener(this.lisener);
            itemView.filterItem = imgItem;
            itemView.setViewSelected(false);
            
            mLayout.addView(itemView, para);
            mFilterItemViews.add(itemView);
        }
        
    }
    

    /**
     * Linear search by id that stops at the first match; if no view matches, nothing changes.
     */
    public void  setBmpByFilterItem(FilterItem filterItem , Bitmap bmp){
        for (int i = 0; i < mFilterItemViews.size(); i++) {
            TWiwTextFilterItemView itemView = mFilterItemViews.get(i);
            if (itemView.filterItem.id == filterItem.id) {
                itemView.setResBitmap(bmp);
                break;
            }
        }
        
    }
    
    /**
     * Unlike the bitmap search, this visits every view, so all views with the matching id end up
     * selected and every other view is cleared.
     */
    public void setSelectedByFilterItem( FilterItem filterItem){
        for (int i = 0; i < mFilterItemViews.size(); i++) {
            TWiwTextFilterItemView itemView = mFilterItemViews.get(i);
            
            if (itemView.filterItem.id == filterItem.id) {
                itemView.setViewSelected(true);
            }else{
                itemView.setViewSelected(false);
            }
        }
        
    }
    
}
