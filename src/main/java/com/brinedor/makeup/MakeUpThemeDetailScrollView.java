/*
 * Builds a horizontal strip of selectable effect items for one theme, led by a shared "none" item,
 * and keeps exactly one item highlighted through mCurSelectedItem. setMakeUpWihtName and
 * resetItemList both clear the inner LinearLayout, re-add the none item with addWuItem, then add
 * one ThemeDetailItemView per non-null EffectParams via addItem. The selection is matched by name
 * against selectedThemeName, which survives rebuilds. resetItemList also computes a scroll
 * distance into offset1, which ScrollOffsetTask applies shortly afterwards. Clicks on effect items
 * go to mListener, and a click on the none item goes to wuListener with an empty EffectParams.
 */
package com.brinedor.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calmedex.activity.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TimerTask;

import unnamed.DensityUtil;
import unnamed.EffectParams;

public class MakeUpThemeDetailScrollView extends HorizontalScrollView {

	/**
	 * Currently highlighted item, possibly noneItem or an item left over from a previous list;
	 * every selection path unselects it before replacing it.
	 */
	private ThemeDetailItemView mCurSelectedItem;

    /**
     * Created once and reused across rebuilds; removeAllViews detaches it, so addWuItem can add
     * the same instance again.
     */
    private ThemeDetailItemView noneItem;

    public interface ItemSelectListener {
    	public void onItemSelected(Object obj);
    }

    private ItemSelectListener mListener;

	/**
	 * Name of the last chosen effect, or "wu" after the none item is clicked; resetItemList uses
	 * it to re-highlight the matching item.
	 */
	private String selectedThemeName;
    private ItemSelectListener wuListener;
    private LinearLayout mLayout;
    private String groupName;

    /**
     * Left or right edge of the last clicked item as set by setStartScroll; the none item resets
     * it to 0.
     */
    private int contentOffset;
    /**
     * Scroll distance in pixels written by resetItemList and read later by ScrollOffsetTask.
     */
    private int offset1;

    public MakeUpThemeDetailScrollView(Context context, AttributeSet attrs) {
    	super(context,attrs);
    	init();
    }

    public MakeUpThemeDetailScrollView(Context context) {
    	super(context);
    	init();
    }

    public void setWuListener(ItemSelectListener wuListener) {
        this.wuListener = wuListener;
    }

    public void setListener(ItemSelectListener listener) {
    	this.mListener = listener;
    }

    private final void init() {
    	mLayout = new LinearLayout(getContext());
    	mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    	mLayout.setOrientation(LinearLayout.HORIZONTAL);


        this.setScrollbarFadingEnabled(true);
        this.setHorizontalScrollBarEnabled(false);
    	addView(mLayout);
    }

    public void setGroupName(String group) {
    	groupName = group.toString();
    }


    /**
     * seleName must be non-null, because compareToIgnoreCase is called on it for every item. A
     * match both highlights the item and notifies mListener with its EffectParams tag.
     */
    public void setMakeUpWihtName(ArrayList<EffectParams> he, String seleName) {
        mLayout.removeAllViews();
        this.smoothScrollTo(0, 0);
        addWuItem();
        // Re-highlights the previous selection after addWuItem cleared the none item; later
        // matches in the loop unselect it again.
        if (mCurSelectedItem != null)
            mCurSelectedItem.setSelected(true);
    	for(int i=0; i<he.size();i++) {

    		EffectParams ep = he.get(i);

    		if (ep != null) {
    			String description = ep.description;

    			// The label falls back to description unless the primary or secondary locale
    			// supplies its own text.
    			if (DensityUtil.isPrimaryLocale()) {
                    description = ep.primaryLocaleDescription;
                } else if (DensityUtil.isSecondaryLocale()){
                    description = ep.secondaryLocaleDescription;
                }

    			View v = addItem(ep.name, description, ep);

    			if(seleName.compareToIgnoreCase(ep.name)==0)
    			{
                    if (mCurSelectedItem != null)
                    mCurSelectedItem.setSelected(false);
    				selectedThemeName = ep.name;
                    mCurSelectedItem = (ThemeDetailItemView)v;
                    v.setSelected(true);
                    if (mListener != null) {
                        mListener.onItemSelected(v.getTag());
                    }
    			}
    		}
    	}
    }

    /**
     * With selRand, he must not be empty, or the modulo divides by zero.
     */
    public void resetItemList(ArrayList<EffectParams> he, boolean selRand) {
        mLayout.removeAllViews();
        int randIdx = -1;
        if (selRand) {
            // Picks an index in 0..99 folded onto the list, for example 57 % 10 = 7 for ten items.
            int i = (int)(Math.random() * 100);
            randIdx = i % he.size();
        }
        this.smoothScrollTo(0, 0);
        addWuItem();

        // Fixed item width of 83dp, used both for the scroll offset and for the total content
        // width.
        int itemWidth = DensityUtil.dip2px(getContext(), 83f);
        int offset = 0;
        if (mCurSelectedItem != null)
            mCurSelectedItem.setSelected(true);
        boolean useWu = true;
        for(int i=0; i<he.size();i++) {

            EffectParams ep = he.get(i);

            if (ep != null) {
                String description = ep.description;

                if (DensityUtil.isPrimaryLocale()) {
                    description = ep.primaryLocaleDescription;
                } else if (DensityUtil.isSecondaryLocale()){
                    description = ep.secondaryLocaleDescription;
                }


                View v = addItem(ep.name, description, ep);
                // Accumulates one item width per item up to and including the selected one. For
                // example, a selection at index 2 gives 3 * itemWidth, which is that item's left
                // edge because the none item sits first.
                if (useWu)
                    offset += itemWidth;

                // Restores the remembered theme without notifying mListener.
                if(selectedThemeName != null && selectedThemeName.compareToIgnoreCase(ep.name)==0) {

                    if (mCurSelectedItem != null)
                        mCurSelectedItem.setSelected(false);
                    mCurSelectedItem = (ThemeDetailItemView)v;
                    v.setSelected(true);
                    useWu = false;
                }
                // The random pick overrides the remembered theme and notifies mListener.
                if (i == randIdx) {
                    if (mCurSelectedItem != null)
                        mCurSelectedItem.setSelected(false);
                    selectedThemeName = ep.name;
                    mCurSelectedItem = (ThemeDetailItemView)v;
                    v.setSelected(true);
                    if (mListener != null) {
                        mListener.onItemSelected(v.getTag());
                    }
                    useWu = false;
                }
            }
        }

        // Adds one slot for the none item.
        int contentWidth = (he.size()+1) * itemWidth;
        if (useWu)
            offset1 = 0;
        else offset1 = offset;
        if (isRTLLayout(mLayout)) {
            // Mirrors the offset for right-to-left layouts. For example, 4 items at width 100 give
            // a content width of 500, so an offset of 300 becomes 500 - 300 - 100 = 100.
            offset1 = contentWidth - offset1 - itemWidth;
        }
        // Scrolls relative to the position set by smoothScrollTo(0, 0) above, 50 ms later on the
        // UI thread instead of during this rebuild; a TimerTask is a Runnable.
        postDelayed(new ScrollOffsetTask(), 50);
    }

    private boolean isRTLLayout(View v) {
        // getLayoutDirection only exists from API 17, so older devices are always treated as
        // left-to-right.
        if (Build.VERSION.SDK_INT >= 17)
            return v.getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        else return false;
    }

    class ScrollOffsetTask extends TimerTask {
        @Override
        public void run() {
            smoothScrollBy(offset1, 0);
        }
    }

    public void addWuItem() {
        if (noneItem == null) {
            noneItem = new ThemeDetailItemView(getContext(), null);
            try {
                // If the asset fails to open, the item keeps no icon or text but is still added
                // and clickable.
                Bitmap iconBm = BitmapFactory.decodeStream(getContext().getAssets().open("makeupiconres/gr_none.png"));
                String wu = getResources().getString(R.string.wu);
                noneItem.setIcon(iconBm, wu);
            } catch (IOException e) {
                e.printStackTrace();
            }
            noneItem.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCurSelectedItem != null)
                                mCurSelectedItem.setSelected(false);
                            mCurSelectedItem = noneItem;
                            selectedThemeName = "wu";
                            contentOffset = 0;
                            noneItem.setSelected(true);
                            if(wuListener!=null)
                                wuListener.onItemSelected(new EffectParams());
                        }
                    }
            );
        }
        // Each rebuild resets the text color and clears the highlight, so callers re-select it
        // afterwards if needed.
        noneItem.setIconTextColor(getResources().getColor(R.color.wu_item_text_color));
        noneItem.setSelected(false);
        mLayout.addView(noneItem);
    }



	/**
	 * obj must be an EffectParams, because it is cast unconditionally. It also becomes the view
	 * tag that listeners receive.
	 */
	public View addItem(String name, String description, Object obj) {
		ThemeDetailItemView b = new ThemeDetailItemView(getContext(), null);


		try {
            EffectParams ep = (EffectParams)obj;

            if (ep.iconPath == null) {
                // Writes the default into the shared EffectParams itself, not only into this view.
                ep.iconPath = "Pirate.png";
            }
            InputStream ims = null;

            // a path with '/' is a file on disk, otherwise an asset name
            if (ep.iconPath != null && ep.iconPath.contains("/")) {
                File filterPngFile = new File(ep.iconPath);
                // A missing file leaves ims null; BitmapFactory.decodeStream then returns null and
                // the item shows no icon.
                if (filterPngFile.exists()) {
                    FileInputStream fs = new FileInputStream(filterPngFile);
                    ims = fs;
                }
            } else {
                ims = getContext().getAssets().open("makeupiconres/" + ep.iconPath);
            }

            Bitmap iconBm = BitmapFactory.decodeStream(ims);
            b.setIcon(iconBm, description);
            if (ims != null)
			    ims.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		b.setTag(obj);
		b.setSelected(false);


		b.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(mCurSelectedItem!=null)
					mCurSelectedItem.setSelected(false);

                if (noneItem != null) {
                    noneItem.setSelected(false);
                }
					
				// Scrolls before the highlight changes, using the clicked view's current position.
				setStartScroll(v);
				mCurSelectedItem = (ThemeDetailItemView)v;
				v.setSelected(true);
				
				if(mListener!=null) {
					// selectedThemeName is only updated when a listener is set.
					selectedThemeName = name;
					mListener.onItemSelected(v.getTag());
				}
			}
		});

		mLayout.addView(b);
		return b;
	}



    /**
     * Keeps a clicked item away from the edges by measuring its left edge relative to the visible
     * window. Example: width 500, child width 100, scrollX 0, left 350 gives 350 > 300, so it
     * scrolls to 350 - 500 + 200 = 50, leaving one item of space on the right.
     */
    private void setStartScroll(View child)
    {

        int widthSize = getWidth();

        int childleft = child.getLeft();
        int childWidth = child.getWidth();
        int currentScrollLen =  this.getScrollX(); // currentScrollWidth

        contentOffset = childleft;
        if(childleft-currentScrollLen> widthSize-childWidth*2 && childleft-currentScrollLen<widthSize+childWidth)
        {
            contentOffset = childleft + childWidth;
            this.smoothScrollTo(childleft-widthSize+childWidth*2, child.getTop());
        }
        // An item within one width of the left edge is scrolled so that one item width shows to
        // its left.
        if(childleft-currentScrollLen<childWidth && childleft-currentScrollLen>=-child.getWidth())
        {
            contentOffset = childleft + childWidth;
            this.smoothScrollTo(childleft-childWidth, child.getTop());
        }
    }

}
