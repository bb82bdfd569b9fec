/*
 * Holds a list of templates and regroups it into rows of three. Templates whose photo count
 * differs from the filter are skipped. The rows are rebuilt whenever the list, the edit mode or
 * the filter changes, or when a material-added broadcast arrives. Each row holds the installed
 * copy of a template when one exists, so a finished download shows as installed on the next
 * rebuild. Rows are drawn by LibraryAllExpandableChildView, whose cells open or download their
 * template; in edit mode, installed cells show a delete button. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so it is live only while the view exists.
 */
package com.obrora.activity.library.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.activity.R;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;
import com.obrora.activity.library.view.LibraryAllExpandableChildView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CellItem;
import unnamed.ImageWorker;

/**
 * A tab of one template type (FRAGMENT_TRESTYPE_INDEX): rows of three templates. A tap opens an
 * installed template or downloads a server one; in edit mode the installed ones show a delete
 * button. The filter menu narrows the rows to one photo count.
 */
public class NewMagLibraryFragment extends Fragment {
    /**
     * The source list as given. Rows are rebuilt from it and never edited directly.
     */
    private final List<TPhotoComposeInfo> composeInfos = new ArrayList<TPhotoComposeInfo>();
    private final List<CellItem> rows = new ArrayList<CellItem>();
    private boolean editMode;
    /**
     * 0 means no filter.
     */
    private int filterImageCount;
    private BaseAdapter adapter;
    private ImageWorker imageWorker;
    /** A template downloaded in another tab shows here as installed. */
    private final BroadcastReceiver addedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A rebuild looks each template up again, which picks up copies installed elsewhere.
            refresh();
        }
    };

    public void setComposeInfos(List<TPhotoComposeInfo> infos) {
        composeInfos.clear();
        composeInfos.addAll(infos);
        refresh();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        refresh();
    }

    /** 0 shows every photo count. */
    public void setFilterImageCount(int imageCount) {
        filterImageCount = imageCount;
        refresh();
    }

    public int getFilterImageCount() {
        return filterImageCount;
    }

    private void refresh() {
        // refresh can run before onCreateView. The rows are still built, and the adapter is
        // notified only once it exists.
        rows.clear();
        CellItem row = null;
        for (TPhotoComposeInfo info : composeInfos) {
            if (filterImageCount != 0 && info.imageCount != filterImageCount) {
                continue;
            }
            // A new row starts after every three kept templates: with five kept, the rows hold 3
            // and 2.
            if (row == null || row.items.size() == 3) {
                row = new CellItem();
                rows.add(row);
            }
            row.items.add(NewMagListFragment.installedOrServer(info));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The worker is sized to one third of the screen width, which is one cell of a row.
        imageWorker = new ImageWorker(getActivity(), getResources().getDisplayMetrics().widthPixels / 3);
        ListView list = new ListView(getActivity());
        list.setId(R.id.listview);
        list.setDivider(null);
        adapter = new BaseAdapter() {
            public int getCount() {
                return rows.size();
            }

            public Object getItem(int position) {
                return rows.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                LibraryAllExpandableChildView rowView = (LibraryAllExpandableChildView) convertView;
                if (rowView == null) {
                    rowView = new LibraryAllExpandableChildView(getActivity(), imageWorker);
                    rowView.setItemClickListener(new LibraryAllExpandableChildView.OnItemClickListener() {
                        @Override
                        public void onItemClick(TResInfo info, EOnlineResType type) {
                            // Drops the tapped entry, then any non-online entry with the same
                            // resId. The scan runs backwards so removals do not shift indexes
                            // still to be visited.
                            composeInfos.remove(info);
                            for (int i = composeInfos.size() - 1; i >= 0; i--) {
                                if (composeInfos.get(i).resId == info.resId && !composeInfos.get(i).isOnline) {
                                    composeInfos.remove(i);
                                }
                            }
                            refresh();
                        }
                    });
                }
                CellItem row = rows.get(position);
                // Each bound row takes the current edit mode, so toggling it needs only refresh's
                // notify.
                rowView.SetDataItem(row, EOnlineResType.MAG_MASK_INFO);
                rowView.setEditMode(editMode);
                int[] cells = {R.id.cell_view1, R.id.cell_view2, R.id.cell_view3};
                int[] buttons = {R.id.cell_view1_btn, R.id.cell_view2_btn, R.id.cell_view3_btn};
                for (int i = 0; i < 3; i++) {
                    // In a short last row, the remaining cells get no template, no listener and a
                    // hidden button.
                    boolean filled = i < row.items.size();
                    final TPhotoComposeInfo info = filled ? (TPhotoComposeInfo) row.items.get(i) : null;
                    // Only templates whose resource type is not ONLINE count as installed here,
                    // and resId 120 never does. The delete button follows from this.
                    boolean installed = filled && info.getResType() != EResType.ONLINE && info.resId != 120;
                    rowView.findViewById(buttons[i]).setVisibility(editMode && installed ? View.VISIBLE : View.INVISIBLE);
                    rowView.findViewById(cells[i]).setOnClickListener(!filled ? null : new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cell taps are ignored in edit mode.
                            if (editMode) {
                                return;
                            }
                            // A server template downloads and then rebuilds the rows, which swaps
                            // in its installed copy. An installed template opens the picker.
                            if (info.isOnline) {
                                NewMagListFragment.download(getActivity(), info, new Runnable() {
                                    @Override
                                    public void run() {
                                        refresh();
                                    }
                                });
                            } else {
                                NewMagListFragment.openTemplate(getActivity(), info);
                            }
                        }
                    });
                }
                return rowView;
            }
        };
        list.setAdapter(adapter);
        refresh();
        // Registered once per created view, matching the unregister in onDestroyView.
        getActivity().registerReceiver(addedReceiver, new IntentFilter("ACTION_MATERIAL_ADDED"));
        return list;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(addedReceiver);
        super.onDestroyView();
    }
}
