/*
 * Shows one group's looks as rows of download cells inside a vertical scroll. newInstance stores
 * the listener and items before any view exists, and onCreateView then builds the rows. Later
 * calls to updateItems redraw at once only after the view is built. Each tap runs through
 * onItemClick, which reports every outcome through downloadListener: a needed update, a needed
 * rating, an installed look, or the progress and end of a fresh download.
 */
package com.brinedor.makeup.MakeUpCrazyCrossDress;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brinedor.makeup.materialdownloadmodel.MaterialDownloadManager;
import com.brinedor.makeup.materialdownloadview.MaterialDownloadCell;
import com.brinedor.makeup.materialdownloadview.MaterialDownloadListCell;
import com.calmedex.application.CalmedexApplication;

import java.util.ArrayList;

import unnamed.DensityUtil;
import unnamed.ImageWorker;
import unnamed.MakeUpCategoryManager;
import unnamed.PackItem;
import unnamed.PreferenceHelper;
import unnamed.RateUnlockHelper;

/**
 * One gallery page: the looks of a group in rows of two download cells. A tap checks the version
 * gate, then the rate gate, then installs the look if needed and reports it finished.
 */
public class CrazyCrossDressShowListFragment extends Fragment implements MaterialDownloadCell.ItemClickListener {
    /**
     * Five items give rows at i = 0, 2 and 4, the last holding one cell.
     */
    private static final int CELLS_PER_ROW = 2;
    /**
     * Set only through newInstance; while it is null, taps are ignored.
     */
    MaterialDownloadCell.DownloadListener downloadListener;
    private ImageWorker imageWorker;
    private ArrayList<PackItem> items = new ArrayList<PackItem>();
    private LinearLayout rows;

    public static CrazyCrossDressShowListFragment newInstance(MaterialDownloadCell.DownloadListener listener, ImageWorker worker, ArrayList<PackItem> items) {
        CrazyCrossDressShowListFragment f = new CrazyCrossDressShowListFragment();
        f.downloadListener = listener;
        f.updateItems(items, worker);
        return f;
    }

    public void updateItems(ArrayList<PackItem> items, ImageWorker worker) {
        // A null list becomes empty, so fillRows then builds no rows.
        this.items = items == null ? new ArrayList<PackItem>() : items;
        this.imageWorker = worker;
        // Before onCreateView, rows is null and the items are only stored; onCreateView draws
        // them.
        if (rows != null) {
            fillRows();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        fillRows();
        return scroll;
    }

    private void fillRows() {
        rows.removeAllViews();
        for (int i = 0; i < items.size(); i += CELLS_PER_ROW) {
            MaterialDownloadListCell row = new MaterialDownloadListCell(getActivity(), imageWorker);
            row.setItemClickLisener(this);
            // subList is a view backed by items; at i = 4 with five items it is subList(4, 5).
            row.setDataItem(items.subList(i, Math.min(items.size(), i + CELLS_PER_ROW)));
            rows.addView(row);
        }
    }

    public void onItemClick(final MaterialDownloadCell cell, final PackItem item) {
        if (downloadListener == null) {
            return;
        }
        String ver = item.getVer();
        String cur = DensityUtil.getVersionName(CalmedexApplication.appContext);
        // The version check runs only when both versions are known; a missing version skips it.
        if (ver != null && cur != null && !DensityUtil.isVersionCompatible(ver, cur)) {
            downloadListener.onNeedUpdate();
            return;
        }
        // Once the check below passes, canRate is always true when handed to onDownloadFinished.
        final boolean canRate = !item.isNeedReviewing() || RateUnlockHelper.isRated();
        if (!canRate) {
            downloadListener.onNeedRate();
            return;
        }
        // An installed look is reported as a success at once, with no onStartDownload.
        if (MakeUpCategoryManager.getInstance().isItemDownloaded(item)) {
            downloadListener.onDownloadFinished(item, true, canRate, MaterialDownloadManager.ErrorCode.NoneError);
            return;
        }
        downloadListener.onStartDownload();
        // MaterialDownloadManager delivers these callbacks on the main thread, so they update the
        // cell directly.
        MaterialDownloadManager.getInstance().downloadMaterial(CalmedexApplication.appContext, item.getLink(), item.getTag(), item.getNameCn(), new MaterialDownloadManager.DownloadListener() {
            public void onStart(Object tag) {
            }

            public void onFinish(Object tag) {
                // The flag is set only on a successful download.
                PreferenceHelper.putBoolean(CalmedexApplication.appContext, "HadDownloadNew", true);
                cell.SetDataInfo(item);
                downloadListener.onDownloadFinished(item, true, canRate, MaterialDownloadManager.ErrorCode.NoneError);
            }

            public void onProgress(Object tag, float progress) {
                cell.setProgress(progress);
                downloadListener.onDownloadProgress(item, progress);
            }

            public void onFailed(Object tag, MaterialDownloadManager.ErrorCode errorCode) {
                // The cell is refreshed from the item after a failure as well as after a success.
                cell.SetDataInfo(item);
                downloadListener.onDownloadFinished(item, false, canRate, errorCode);
            }
        });
    }
}
