/*
 * Keeps one tile per category from MakeUpCategoryManager in a single horizontal row and at most
 * one selected tile in selectedView. A tap either clears that selection and calls onCollapse, or
 * moves the selection through changeSelectedItem and then calls onGroupSelected with the tile's
 * tag. The host answers by passing its items view to addNewItems, which places it using the
 * selection made just before. All selection changes go through setSelected on the tiles, so the
 * highlight and selectedView stay in step.
 */
package com.brinedor.makeup.MakeUpCrazyCrossDress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import unnamed.DensityUtil;
import unnamed.ImageWorker;
import unnamed.MakeUpCategoryManager;
import unnamed.PackCategory;

/**
 * The strip of look groups. Tapping a group asks for its looks, which the host inserts after the
 * group's tile (addNewItems); tapping the open group again collapses it.
 */
public class CrazyCrossDressGroupScrollView extends HorizontalScrollView {
    public interface GroupListener {
        void onGroupSelected(String group);

        void onCollapse();
    }

    /**
     * The scroll view's only child; it holds the group tiles and, while a group is open, the
     * inserted items view.
     */
    private final LinearLayout container;
    private GroupListener listener;
    /**
     * The open group's tile, or null when no group is open; addNewItems uses it to choose where to
     * insert.
     */
    private CrazyCrossThemeDetailItemView selectedView;

    public CrazyCrossDressGroupScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(GroupListener l) {
        listener = l;
    }

    /** One tile per group of the saved GroupsInfo.json, tagged with the group id. */
    public void initGroupViewWithImageWorker(ImageWorker worker) {
        container.removeAllViews();
        // Every tile is 83 dp wide and as tall as the strip.
        int width = DensityUtil.dip2px(getContext(), 83.0f);
        for (PackCategory group : MakeUpCategoryManager.getInstance().getPackCategories()) {
            final CrazyCrossThemeDetailItemView tile = new CrazyCrossThemeDetailItemView(getContext(), null);
            // The tag is the id as a string (id 7 gives "7"); changeSelectedItem matches groups by
            // equals on this string.
            tile.setTag(String.valueOf(group.getId()));
            tile.setText(DensityUtil.isChinese() ? group.getName() : group.getNameEn());
            tile.setDownloadFlag(GONE);
            tile.setNeedupdate(false);
            tile.setNeedFiveFraction(false);
            tile.setNeedNewFlag(false);
            tile.setSelected(false);
            // The icon is the group's first item's image; an empty group gets no icon.
            if (worker != null && !group.getItems().isEmpty()) {
                worker.loadImage(group.getItems().get(0), tile.getIconImage());
            }
            tile.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Without a listener a tap does nothing, not even a change of selection.
                    if (listener == null) {
                        return;
                    }
                    if (v == selectedView) {
                        selectedView.setSelected(false);
                        selectedView = null;
                        listener.onCollapse();
                    } else {
                        // Selection is changed before the listener runs, so an addNewItems call
                        // made from onGroupSelected already sees the new tile.
                        changeSelectedItem((String) v.getTag());
                        listener.onGroupSelected((String) v.getTag());
                    }
                }
            });
            container.addView(tile, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /** Puts the view right after the selected group's tile. */
    public void addNewItems(View items) {
        // Detaching first lets the same items view move between groups, and the index below is
        // then computed on the list without it, so its old place cannot shift the count.
        deleteItems(items);
        // With tiles A, B, C and B selected at index 1, the items go to index 2; with nothing
        // selected they go last.
        int index = selectedView == null ? container.getChildCount() : container.indexOfChild(selectedView) + 1;
        container.addView(items, index, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void deleteItems(View items) {
        if (items.getParent() != null) {
            ((ViewGroup) items.getParent()).removeView(items);
        }
    }

    public void changeSelectedItem(String group) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            // Non-tile children, such as the inserted items, are skipped; a null or unknown group
            // leaves the selection as it is.
            if (v instanceof CrazyCrossThemeDetailItemView && group != null && group.equals(v.getTag())) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedView = (CrazyCrossThemeDetailItemView) v;
                selectedView.setSelected(true);
            }
        }
    }
}
