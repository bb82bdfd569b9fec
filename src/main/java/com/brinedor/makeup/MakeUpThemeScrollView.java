/*
 * Shows the makeup categories from MakeUpCategoryManager as a horizontal strip, optionally
 * followed by a download item, each tagged with its category name. Selection takes two steps: a
 * click only records the view in mCurSelectedItem and notifies the listener, and
 * changeSelectedItem later moves the highlight to it, scrolls it into view and clears the pending
 * view. mSelectedItem holds the highlighted item between these calls.
 */
package com.brinedor.makeup;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import unnamed.CategoryInfo;
import unnamed.DensityUtil;
import unnamed.MakeUpCategoryManager;

public class MakeUpThemeScrollView extends HorizontalScrollView {

    private ThemeSelectListener mListener;
    private LinearLayout mLayout;
	private ThemeItemView mSelectedItem;
	private ThemeItemView mCurSelectedItem;

	public interface ThemeSelectListener {
    	public void onItemSelected(String str);
        public void onDownloadClick();
    }

    public MakeUpThemeScrollView(Context context, AttributeSet attrs) {
    	super(context,attrs);
    	init();
    }

    public MakeUpThemeScrollView(Context context) {
    	super(context);
    	init();
    }

    public void setListener(ThemeSelectListener listener) {
    	this.mListener = listener;
    }

    public void intialAdjustItems(boolean insertDownload) {
    	
    	// Clears the strip so repeated calls do not duplicate categories.
    	if (mLayout.getChildCount() > 0)
    		mLayout.removeAllViews();
    	
    	List<CategoryInfo> lstCategories = MakeUpCategoryManager.getInstance().loadCategories(getContext());

    	for (CategoryInfo tmpCI : lstCategories) {
    		String tmpName = tmpCI.name;
    		// Builds the asset path from the category name, for example "lip" gives
    		// makeupiconres/gr_cat_lip.png.
    		String tmpImg = "makeupiconres/gr_cat_" + tmpName + ".png";
            String description = tmpCI.description;

            if (DensityUtil.isPrimaryLocale()) {
                description = tmpCI.iconPath;
            } else if (DensityUtil.isSecondaryLocale()){
                description = tmpCI.group;
            }

    			
    		// A text color of -1 is opaque white as an ARGB int.
    		addItem(tmpName, description, tmpImg, -1, Color.TRANSPARENT);
    	}

    	if (insertDownload)
    		addDownloadItem();
    }
    
    private final void init() {
    	mLayout = new LinearLayout(getContext());
    	mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    	mLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.setScrollbarFadingEnabled(true);
        this.setHorizontalScrollBarEnabled(false);

        // Items are loaded while the layout is still detached; it is attached to the scroll view
        // only afterwards.
        intialAdjustItems(true);

        mLayout.setWeightSum(5);
    	addView(mLayout);
    }
    
    private void addDownloadItem() {
        
    	ThemeItemView b = new ThemeItemView(getContext(), null);

    	b.setResorce("", "makeupiconres/gr_cat_download.png", Color.TRANSPARENT, Color.TRANSPARENT);

		b.setTag("download");
		b.setSelected(false);
		b.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Records the download item as pending, so a following changeSelectedItem would
				// highlight it.
				mCurSelectedItem = (ThemeItemView)v;
				
				if (mListener != null)
					mListener.onDownloadClick();
			}
		});
		mLayout.addView(b);

	}


	public View addItem(String name, String description, String imgPath, int color, int bgcolor) {
    	
		ThemeItemView b = new ThemeItemView(getContext(), null);
        
        b.setResorce(description, imgPath, color, bgcolor);
		b.setTag(name);
		b.setSelected(false);
		b.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mCurSelectedItem = (ThemeItemView)v;
				
				if(mListener!=null)
					mListener.onItemSelected(name);
			}
		});
		mLayout.addView(b);
		return b;
	}
	
	public void changeselectItemForRandom(String type){
		// Leaves the pending item null when no child has that tag.
		mCurSelectedItem = (ThemeItemView)mLayout.findViewWithTag(type);
	}
    
    public void changeSelectedItem(String name) {

        // "wu" in any case only clears the highlight and returns early, keeping any pending item.
        if (name.compareToIgnoreCase("wu")==0) {
        	if(mSelectedItem!=null)
        		mSelectedItem.setSelected(false);
            return;
        }
        
       
        if(mSelectedItem!=null)
    		mSelectedItem.setSelected(false);
        
        
        // A pending clicked item wins over the name; the tag lookup is only the fallback.
        mSelectedItem = mCurSelectedItem;
        if (mSelectedItem!=null)
    		mSelectedItem.setSelected(true);
        else { // make sure it could be scroll to current select when it's nil
        	// Get item with tag name
        	mSelectedItem = (ThemeItemView)mLayout.findViewWithTag(name);
        	if (mSelectedItem != null)
        		mSelectedItem.setSelected(true);
        }
        
        try {
            // A null mSelectedItem makes setStartScroll throw, which is logged instead of
            // crashing.
            setStartScroll(mSelectedItem);
        } catch (NullPointerException ex) {
            Crashlytics.logException(ex);
        }

        // Clears the pending item so the next call falls back to the name lookup unless another
        // click happens first.
        mCurSelectedItem = null;
    }

    private void setStartScroll(View child)
    {
    	
        int widthSize = this.getWidth();

        int childleft = child.getLeft();
        int childWidth = child.getWidth();
        int currentScrollLen =  this.getScrollX(); // currentScrollWidth

        // Example: width 500, child width 100, scrollX 0, left 320 gives 320 > 300, so it scrolls
        // to 20.
        if(childleft-currentScrollLen> widthSize-childWidth*2 && childleft-currentScrollLen<widthSize+childWidth)
        {
                 this.smoothScrollTo(childleft-widthSize+childWidth*2, child.getTop());
        }

        if(childleft-currentScrollLen<childWidth && childleft-currentScrollLen>=-child.getWidth())
        { //当前item的偏移小于上一个item的宽度且大于上一个的item的负宽度
        
        		this.smoothScrollTo(childleft-childWidth, child.getTop());
        }
    }
    
}
