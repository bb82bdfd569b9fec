/*
 * Subclasses supply the thumbnail bitmap and what a tap does. This class splits the item list into
 * pages, builds each page's row of ImageViews, and keeps every thumbnail on a live page in
 * itemViews so a selection change can repaint them all. A tap moves the selection first and then
 * calls onItemTapped.
 */
package com.calmedex.view.compose2.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of up to ITEMS_PER_PAGE items in a row, each a thumbnail; one item is shown selected,
 * matched by its resId. A tap selects the item and reports it.
 */
public abstract class PagedItemsAdapter<T extends TResInfo> extends PagerAdapter {
    public static final int ITEMS_PER_PAGE = 5;
    static final int SELECTED_COLOR = 0xff007aff;

    protected List<T> items = new ArrayList<T>();
    /**
     * Each thumbnail is compared against this by isSelected, using the thumbnail's tag, which is
     * its item.
     */
    protected TResInfo selectedInfo;
    private final List<ImageView> itemViews = new ArrayList<ImageView>();

    protected abstract Bitmap thumbnail(Context context, T item, int size);

    protected abstract void onItemTapped(T item);

    protected void setItems(List<T> list) {
        items = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void setSelectedInfo(TResInfo info) {
        selectedInfo = info;
        for (ImageView view : itemViews) {
            markSelected(view, isSelected((TResInfo) view.getTag()));
        }
    }

    boolean isSelected(TResInfo item) {
        // The same object always matches. Otherwise resId and resource type must both agree, and a
        // resId of 0 never matches, so items without an id match only themselves.
        return selectedInfo != null && item != null && (item == selectedInfo
                || (item.resId == selectedInfo.resId && item.resId != 0 && item.getResType() == selectedInfo.getResType()));
    }

    /** The page that holds the item of the info's id; 0 when it is not listed. */
    public int getPageIndex(TResInfo info) {
        for (int i = 0; i < items.size(); i++) {
            // Unlike isSelected, this ignores resource type. The page is the item's index divided
            // by ITEMS_PER_PAGE, so index 7 is on page 1.
            if (info != null && (items.get(i) == info || items.get(i).resId == info.resId && info.resId != 0)) {
                return i / ITEMS_PER_PAGE;
            }
        }
        return 0;
    }

    /** The thumbnails shown now, in list order of the pages made. */
    public List<ImageView> getItemViews() {
        return itemViews;
    }

    public void release() {
        for (ImageView view : itemViews) {
            view.setImageBitmap(null);
        }
        // Bitmaps are detached from the views before the list is emptied; the pages themselves
        // stay in the pager.
        itemViews.clear();
    }

    @Override
    public int getCount() {
        // The page count rounds up: 12 items give (12 + 4) / 5 = 3 pages, and no items give 0.
        return (items.size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.HORIZONTAL);
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        // Page p holds items p × 5 through p × 5 + 4, with fewer on the last page.
        for (int i = position * ITEMS_PER_PAGE; i < Math.min(items.size(), (position + 1) * ITEMS_PER_PAGE); i++) {
            final T item = items.get(i);
            final ImageView view = new ImageView(context);
            view.setTag(item);
            view.setPadding(4, 4, 4, 4);
            view.setImageBitmap(thumbnail(context, item, size));
            markSelected(view, isSelected(item));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedInfo(item);
                    onItemTapped(item);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 8;
            page.addView(view, lp);
            itemViews.add(view);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewGroup page = (ViewGroup) object;
        for (int i = 0; i < page.getChildCount(); i++) {
            // Only this page's thumbnails leave itemViews; thumbnails on pages still live stay
            // tracked.
            itemViews.remove(page.getChildAt(i));
        }
        container.removeView(page);
    }

    private static void markSelected(ImageView view, boolean selected) {
        view.setSelected(selected);
        view.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
    }
}
