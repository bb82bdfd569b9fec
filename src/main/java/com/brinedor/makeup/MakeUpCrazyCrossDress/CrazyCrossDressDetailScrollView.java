/*
 * Lays out one tile per PackItem in a horizontal row. For a tapped tile it decides whether to ask
 * for an app update, offer a trial, download the look or select it. The flags set in resetItemList
 * and changed by changeItemFlag are the state onItemClicked checks, through the visibility of the
 * flag views. selectedView tracks the one selected tile, and select moves the mark and reports
 * both the scroll offset and the item to DetailListener. Nothing is reported until setListener is
 * called.
 */
package com.brinedor.makeup.MakeUpCrazyCrossDress;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.brinedor.makeup.materialdownloadmodel.MaterialDownloadManager;
import com.calmedex.application.CalmedexApplication;

import java.util.ArrayList;

import unnamed.DensityUtil;
import unnamed.ImageWorker;
import unnamed.MakeUpCategoryManager;
import unnamed.PackItem;
import unnamed.RateUnlockHelper;

/**
 * The looks of one group, shown inline in the group strip after the group's tile. A tap passes
 * the version gate, then the rate lock, installs the look if needed and reports it selected.
 */
public class CrazyCrossDressDetailScrollView extends LinearLayout {
    public enum FlagType {
        New, Update, FiveFraction
    }

    public interface DetailListener {
        void onItemScroll(int offsetX);

        void onTryItem(String nameCn);

        void onUpdateNeeded();

        void onItemSelected(Object item);

        void onNetworkUnavailable();
    }

    private ImageWorker imageWorker;
    private DetailListener listener;
    private String groupName;
    private CrazyCrossThemeDetailItemView selectedView;

    public CrazyCrossDressDetailScrollView(Context context, ImageWorker worker) {
        super(context);
        setOrientation(HORIZONTAL);
        imageWorker = worker;
    }

    public void setDetailImageWorker(ImageWorker worker) {
        imageWorker = worker;
    }

    public void setListener(DetailListener l) {
        listener = l;
    }

    public void setGroupName(String name) {
        groupName = name;
    }

    public void resetItemList(ArrayList<PackItem> items, boolean changedGroup) {
        removeAllViews();
        selectedView = null;
        // Every tile is 83 dp wide, and select relies on this equal width to compute offsets.
        int width = DensityUtil.dip2px(getContext(), 83.0f);
        for (PackItem item : items) {
            CrazyCrossThemeDetailItemView view = new CrazyCrossThemeDetailItemView(getContext(), null);
            view.setTag(item);
            view.setText(item.getNameEn());
            // The download mark shows only for looks that are not yet installed.
            view.setDownloadFlag(MakeUpCategoryManager.getInstance().isItemDownloaded(item) ? GONE : VISIBLE);
            String cur = DensityUtil.getVersionName(CalmedexApplication.appContext);
            // The update mark needs both versions present; if either is null, the look never asks
            // for an update.
            view.setNeedupdate(item.getVer() != null && cur != null && !DensityUtil.isVersionCompatible(item.getVer(), cur));
            // The rate lock applies to looks marked for reviewing, and only until the user has
            // rated.
            view.setNeedFiveFraction(item.isNeedReviewing() && !RateUnlockHelper.isRated());
            view.setNeedNewFlag(false);
            view.setSelected(false);
            if (imageWorker != null) {
                imageWorker.loadImage(item, view.getIconImage());
            }
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onItemClicked((CrazyCrossThemeDetailItemView) v);
                }
            });
            addView(view, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        }
    }

    /** Fills the strip and selects the look with this name. */
    public void setMakeUpWihtName(ArrayList<PackItem> items, String nameCn) {
        // Selection goes through onItemClicked, so the same gates apply. A match that needs an
        // update, a trial or a download is not selected at once.
        resetItemList(items, true);
        for (int i = 0; i < getChildCount(); i++) {
            CrazyCrossThemeDetailItemView v = (CrazyCrossThemeDetailItemView) getChildAt(i);
            // Case is ignored here but not in changeItemFlag, and only the first match is used.
            if (((PackItem) v.getTag()).getNameCn().equalsIgnoreCase(nameCn)) {
                onItemClicked(v);
                return;
            }
        }
    }

    public void changeItemFlag(String nameCn, FlagType type, boolean on) {
        for (int i = 0; i < getChildCount(); i++) {
            CrazyCrossThemeDetailItemView v = (CrazyCrossThemeDetailItemView) getChildAt(i);
            // Every tile with an exactly equal name is changed; an unknown name changes nothing.
            if (((PackItem) v.getTag()).getNameCn().equals(nameCn)) {
                if (type == FlagType.FiveFraction) v.setNeedFiveFraction(on);
                else if (type == FlagType.Update) v.setNeedupdate(on);
                else v.setNeedNewFlag(on);
            }
        }
    }

    private void onItemClicked(final CrazyCrossThemeDetailItemView v) {
        final PackItem item = (PackItem) v.getTag();
        // Tapping the selected tile again does nothing, and without a listener no tap has any
        // effect.
        if (listener == null || v == selectedView) {
            return;
        }
        // Gates run in this order: update, then rate lock, then install state, then network. For
        // example, a look that is both outdated and locked only triggers onUpdateNeeded.
        if (v.findViewById(com.calmedex.activity.R.id.flag_update).getVisibility() == VISIBLE) {
            listener.onUpdateNeeded();
            return;
        }
        if (v.findViewById(com.calmedex.activity.R.id.flag_five).getVisibility() == VISIBLE) {
            listener.onTryItem(item.getNameCn());
            return;
        }
        if (MakeUpCategoryManager.getInstance().isItemDownloaded(item)) {
            select(v);
            return;
        }
        // The network is checked only for looks that still need downloading.
        if (!DensityUtil.isNetworkAvailable()) {
            listener.onNetworkUnavailable();
            return;
        }
        MaterialDownloadManager.getInstance().downloadMaterial(CalmedexApplication.appContext, item.getLink(), item.getTag(), item.getNameCn(), new MaterialDownloadManager.DownloadListener() {
            public void onStart(Object tag) {
            }

            // After a download the tile drops its mark and is selected, replacing any tile picked
            // in the meantime.
            public void onFinish(Object tag) {
                v.setDownloadFlag(GONE);
                select(v);
            }

            public void onProgress(Object tag, float progress) {
            }

            // Every download error is reported as onNetworkUnavailable.
            public void onFailed(Object tag, MaterialDownloadManager.ErrorCode errorCode) {
                listener.onNetworkUnavailable();
            }
        });
    }

    private void select(CrazyCrossThemeDetailItemView v) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedView = v;
        v.setSelected(true);
        // The offset is the tile's index times its width, e.g. the third tile (index 2) at 249 px
        // gives 498.
        listener.onItemScroll(indexOfChild(v) * v.getLayoutParams().width);
        listener.onItemSelected(v.getTag());
    }
}
