/*
 * Turns a LinkedHashMap of named item lists into flat ListView positions, in the map's iteration
 * order. Each section takes one title position followed by ceil(size/columns) row positions.
 * locate maps a position back to its section for getItem, getItemViewType and getView. getView
 * builds a row of ResItemView cells, and their clicks reach the ItemListener with the section name
 * and the item's index in that section's list. Column count and gap are fixed at construction from
 * the width and the thumbnail size.
 */
package com.calmedex.ResourceOnlineLibrary.Manage;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.ResourceOnlineLibrary.View.ResItemView;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ImageWorker3;

/**
 * A ListView adapter that lays out sections of online items as a grid: a title row per section,
 * then rows of as many square cells as fit the list's width. The sections map is read on every
 * call, so callers remove installed items from it and call notifyDataSetChanged.
 */
public class OnlineGridViewAdapter extends BaseAdapter {

    public interface ItemListener {
        void onGridItemClicked(TResInfo info, String sectionName, int position);
    }

    /** The same listener under the names the editors' online panels use. */
    public interface GridItemListener extends ItemListener {
    }

    public interface OnGridItemClickListener extends ItemListener {
    }

    private final Context context;
    private final LinkedHashMap<String, ArrayList<TResInfo>> sections;
    private final int cellSize;
    private final int columns;
    private final int gap;
    private final ImageWorker3 imageWorker;
    /**
     * May stay null; clicks are then ignored.
     */
    private ItemListener itemListener;

    public OnlineGridViewAdapter(Context context, LinkedHashMap<String, ArrayList<TResInfo>> sections, int width,
            int height, int thumbSize, ImageWorker3 imageWorker) {
        this.context = context;
        this.sections = sections;
        this.cellSize = thumbSize;
        this.imageWorker = imageWorker;
        // Each cell is counted as thumbSize+1 pixels wide. With width 720 and thumbSize 200 this
        // gives 720/201 = 3 columns, and a gap of (720-600)/4 = 30: the leftover width split over
        // the four spaces around three cells. At least one column is kept even when the width is
        // too small.
        this.columns = Math.max(1, width / Math.max(1, thumbSize + 1));
        this.gap = Math.max(0, (width - columns * thumbSize) / (columns + 1));
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    public int gapBetweenChildrenInRow() {
        return gap;
    }

    /** {section name, first item index} of a list position; index -1 is the title row. */
    private Object[] locate(int position) {
        int start = 0;
        for (Map.Entry<String, ArrayList<TResInfo>> entry : sections.entrySet()) {
            // Rows are rounded up. With 3 columns, a section of 5 items takes 2 rows and so covers
            // positions start..start+2, title first; an empty section takes only its title.
            int rows = (entry.getValue().size() + columns - 1) / columns;
            if (position <= start + rows) {
                int row = position - start - 1;
                return new Object[]{entry.getKey(), row < 0 ? -1 : row * columns};
            }
            start += rows + 1;
        }
        // Positions past the last section return null.
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ArrayList<TResInfo> list : sections.values()) {
            // Gives the same total that locate walks: with 3 columns, sections of 5 and 2 items
            // give (1+2)+(1+1) = 5 positions.
            count += 1 + (list.size() + columns - 1) / columns;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return locate(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (Integer) locate(position)[1] < 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object[] place = locate(position);
        final String section = (String) place[0];
        int first = (Integer) place[1];
        if (first < 0) {
            // Titles and rows are view types 0 and 1, so a recycled view is normally already the
            // right class; the instanceof check still falls back to a new TextView.
            TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            title.setTextColor(Color.WHITE);
            title.setPadding(gap, gap, gap, 0);
            title.setText(section);
            return title;
        }
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(context);
        // A recycled row still holds its previous cells, so it is emptied and refilled with fresh
        // ResItemViews.
        row.removeAllViews();
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
        ArrayList<TResInfo> items = sections.get(section);
        // The last row of a section may be short; min stops the loop at the end of the list.
        for (int i = first; i < Math.min(first + columns, items.size()); i++) {
            // index is the position in the section's own list: with 3 columns, the second cell of
            // the second row is 4.
            final int index = i;
            ResItemView cell = new ResItemView(context);
            cell.setResInfo(items.get(i), imageWorker);
            cell.setDelegate(new ResItemView.ResItemDelegate() {
                @Override
                public void onItemClicked(Object obj) {
                    if (itemListener != null) {
                        itemListener.onGridItemClicked((TResInfo) obj, section, index);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize, cellSize);
            params.leftMargin = gap;
            row.addView(cell, params);
        }
        return row;
    }
}
