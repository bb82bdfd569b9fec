/*
 * Flattens a two-level section/row model from the Delegate into ListView positions, and maps each
 * position back to an IndexPath. Headers use view type 0 and are disabled; children use type 1.
 * itemClickListener turns child clicks into delegate.onChildClick, but only once the caller
 * registers it on the ListView.
 */
package com.calmedex.ResourceOnlineLibrary.Model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A ListView adapter of sections: each section is one header row followed by its child rows.
 * Counts and views come from the delegate; a tap on a child row goes to delegate.onChildClick.
 */
public class SectionListAdapter extends BaseAdapter {

    public static class IndexPath {
        public int section;
        public int row;

        public IndexPath(int section, int row) {
            this.section = section;
            this.row = row;
        }
    }

    public interface Delegate {
        int getGroupCount();

        int getChildCount(int section);

        View getChildView(IndexPath pos, View view, ViewGroup parent);

        View getGroupView(int section, View view, ViewGroup parent);

        void onChildClick(IndexPath pos, View view);
    }

    /**
     * Null makes the list empty; getView relies on it being set whenever getCount was non-zero.
     */
    public Delegate delegate;

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            IndexPath path = indexPathAt(position);
            // Header taps and positions outside any section are ignored.
            if (delegate != null && path != null && path.row >= 0) {
                delegate.onChildClick(path, view);
            }
        }
    };

    /** The section and row at a list position; row -1 is the section's header. */
    public IndexPath indexPathAt(int position) {
        if (delegate == null) {
            return null;
        }
        int start = 0;
        // With child counts 2, 0 and 3: positions 0-2 are section 0 (header, then rows 0 and 1), 3
        // is the header of the empty section 1, and 4-7 are section 2 (header, then rows 0 to 2).
        for (int section = 0; section < delegate.getGroupCount(); section++) {
            int rows = delegate.getChildCount(section);
            if (position <= start + rows) {
                return new IndexPath(section, position - start - 1);
            }
            start += rows + 1;
        }
        // Positions past the last section give null.
        return null;
    }

    @Override
    public int getCount() {
        if (delegate == null) {
            return 0;
        }
        int count = 0;
        for (int section = 0; section < delegate.getGroupCount(); section++) {
            // Matches indexPathAt: children of 2, 0 and 3 give 3 + 1 + 4 = 8 positions.
            count += 1 + delegate.getChildCount(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return indexPathAt(position);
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
        IndexPath path = indexPathAt(position);
        return path != null && path.row < 0 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are disabled so the ListView neither highlights them nor reports clicks on them.
        return getItemViewType(position) == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexPath path = indexPathAt(position);
        if (path.row < 0) {
            return delegate.getGroupView(path.section, convertView, parent);
        }
        return delegate.getChildView(path, convertView, parent);
    }
}
