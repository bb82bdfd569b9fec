/*
 * Adapts a list of TResInfo into a grid, one ResItemView per item. Views are recycled, and each
 * one's height, delegate and content are set again on every getView. The adapter keeps the
 * caller's list itself, so removeItem changes that list too.
 */
package com.calmedex.ResourceOnlineLibrary.Model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.calmedex.ResourceOnlineLibrary.View.ResItemView;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;

import unnamed.ImageWorker3;

/** Grid adapter of online items: one ResItemView per item, square cells of the set height. */
public class OnlineResImageAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<TResInfo> items;
    private final ImageWorker3 imageWorker;
    private ResItemView.ResItemDelegate mDelegate;
    private int numColumns;
    private int itemHeight;

    public OnlineResImageAdapter(Context context, ArrayList<TResInfo> items, ImageWorker3 imageWorker) {
        this.context = context;
        this.items = items;
        this.imageWorker = imageWorker;
    }

    public void setmDelegate(ResItemView.ResItemDelegate delegate) {
        this.mDelegate = delegate;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public void setItemHeight(int height) {
        // Refreshes only when the height actually changes, so repeated calls with the same value
        // trigger no redraw.
        if (height != itemHeight) {
            itemHeight = height;
            notifyDataSetChanged();
        }
    }

    /** Removes the item with the same resId, if any, and refreshes the grid. */
    public void removeItem(TResInfo info) {
        // Stops at the first item whose resId matches; later duplicates remain, and an item with
        // no match changes nothing.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).resId == info.resId) {
                items.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResItemView view = convertView instanceof ResItemView ? (ResItemView) convertView : new ResItemView(context);
        // A height of 0 or less means none was set, and the cell then wraps its content instead.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                itemHeight > 0 ? itemHeight : AbsListView.LayoutParams.WRAP_CONTENT));
        // Set on every bind, so a delegate changed after the views were made reaches recycled
        // cells too.
        view.setDelegate(mDelegate);
        view.setResInfo(items.get(position), imageWorker);
        return view;
    }
}
