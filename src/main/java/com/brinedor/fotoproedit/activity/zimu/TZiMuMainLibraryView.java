/*
 * Shows the caption groups as a tab row over one shared TZiMuViewCell grid. handleData rebuilds
 * the tabs and hands the selected group to the grid. The same listener serves the close button,
 * the retry line and the grid. setItemClickLisener and initWithImageWorker should come before
 * handleData, since showSelected passes their current values to the grid. The state line's
 * visibility depends on the group count, and its text and click on finishLoad.
 */
package com.brinedor.fotoproedit.activity.zimu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageWorker;
import unnamed.ZiMuTypeInfo;

/**
 * The caption library: a tab per group, the selected group's grid, a close button, and while the
 * online list is missing a loading line (or, once loading has ended, a retry button).
 */
public class TZiMuMainLibraryView extends FrameLayout {
    private TZiMuViewCell.ZiMuCellListener listener;
    private ImageWorker imageWorker;
    /**
     * Whether online loading has ended; it picks the retry text over the loading text and enables
     * the retry click.
     */
    private boolean finishLoad;
    private List<ZiMuTypeInfo> types = new ArrayList<ZiMuTypeInfo>();
    /**
     * Index into types of the shown tab; reset by handleData when it falls out of range.
     */
    private int selected;
    private final LinearLayout tabs;
    private final TZiMuViewCell cell;
    private final TextView stateView;

    public TZiMuMainLibraryView(Context context) {
        this(context, null);
    }

    public TZiMuMainLibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, com.calmedex.activity.R.layout.view_zimu_library, this);
        tabs = (LinearLayout) findViewById(com.calmedex.activity.R.id.zimu_tabs);
        stateView = (TextView) findViewById(com.calmedex.activity.R.id.zimu_state);
        cell = new TZiMuViewCell(context);
        ((FrameLayout) findViewById(com.calmedex.activity.R.id.zimu_grid)).addView(cell);
        findViewById(com.calmedex.activity.R.id.zimu_close).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseLibrary();
                }
            }
        });
        stateView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // While loading is still under way, a click on the state line does nothing.
                if (finishLoad && listener != null) {
                    listener.onNeedReload(true);
                }
            }
        });
    }

    public void setItemClickLisener(TZiMuViewCell.ZiMuCellListener listener) {
        this.listener = listener;
    }

    public void initWithImageWorker(ImageWorker imageWorker) {
        this.imageWorker = imageWorker;
    }

    public void setIsFinishLoad(boolean finishLoad) {
        this.finishLoad = finishLoad;
        updateState();
    }

    public void handleData(List<ZiMuTypeInfo> types) {
        // Copied, so later changes to the caller's list do not affect the tabs.
        this.types = new ArrayList<ZiMuTypeInfo>(types);
        // Example: with tab 3 selected and only 2 groups arriving, the first tab is shown.
        if (selected >= this.types.size()) {
            selected = 0;
        }
        tabs.removeAllViews();
        for (int i = 0; i < this.types.size(); i++) {
            // A final copy of the index for the click listener.
            final int index = i;
            Button tab = new Button(getContext());
            tab.setText(this.types.get(i).title);
            tab.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    selected = index;
                    showSelected();
                }
            });
            tabs.addView(tab);
        }
        showSelected();
    }

    /** Shows the groups again, with the local group read anew (a caption may have been added). */
    public void reload() {
        // The local group is replaced in place, so it keeps its tab position.
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).isLocal) {
                types.set(i, TZiMuInfoManager.getInstance().getLocalTypeInfo());
            }
        }
        handleData(types);
    }

    private void showSelected() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == selected);
        }
        // With no groups the grid gets null and shows no cells.
        cell.setData(types.isEmpty() ? null : types.get(selected), imageWorker, listener);
        updateState();
    }

    /** The online groups are missing while only the local one is shown. */
    private void updateState() {
        // One group or none means only the local one is there, e.g. before the online list
        // arrives.
        boolean onlineMissing = types.size() <= 1;
        stateView.setVisibility(onlineMissing ? VISIBLE : GONE);
        stateView.setText(finishLoad ? com.calmedex.activity.R.string.zimu_retry : com.calmedex.activity.R.string.loading);
    }
}
