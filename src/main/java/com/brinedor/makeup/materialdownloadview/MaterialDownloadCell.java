/*
 * Renders one downloadable look as a cell. The constructor inflates the layout into the cell and
 * keeps its three views. SetDataInfo binds an item and picks a "use" or "download" label from
 * MakeUpCategoryManager. setProgress overwrites that label with a percentage while loading. Taps
 * reach the ItemClickListener only after both a listener and an item have been set.
 */
package com.brinedor.makeup.materialdownloadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.makeup.materialdownloadmodel.MaterialDownloadManager;
import com.calmedex.activity.R;

import unnamed.MakeUpCategoryManager;
import unnamed.PackItem;

/** One look in a download list: its icon, its name and a "download" / "use" / progress label. */
public class MaterialDownloadCell extends FrameLayout {
    public interface ItemClickListener {
        void onItemClick(MaterialDownloadCell cell, PackItem item);
    }

    /** What a list of cells reports to its screen. */
    public interface DownloadListener {
        void onNeedUpdate();

        void onNeedRate();

        void onStartDownload();

        void onDownloadFinished(Object item, boolean hadDownload, boolean canRate, MaterialDownloadManager.ErrorCode error);

        void onDownloadProgress(Object item, float progress);
    }

    private final ImageView imageView;
    private final TextView nameView;
    private final TextView stateView;
    private ItemClickListener listener;
    private PackItem item;

    public MaterialDownloadCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this cell and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_material_download_cell, this, true);
        imageView = (ImageView) findViewById(R.id.cell_image);
        nameView = (TextView) findViewById(R.id.cell_name);
        stateView = (TextView) findViewById(R.id.cell_state);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A tap before SetDataInfo, or with no listener, does nothing.
                if (listener != null && item != null) {
                    listener.onItemClick(MaterialDownloadCell.this, item);
                }
            }
        });
    }

    public void setItemClickLisener(ItemClickListener l) {
        listener = l;
    }

    public void SetDataInfo(PackItem info) {
        item = info;
        nameView.setText(info.getNameEn());
        // The label is chosen only here, so after a download ends the caller calls SetDataInfo
        // again to switch it to "use".
        stateView.setText(MakeUpCategoryManager.getInstance().isItemDownloaded(info) ? R.string.crazy_use : R.string.crazy_download);
    }

    public void setProgress(float progress) {
        // Takes a fraction from 0 to 1: 0.456 becomes round(45.6) = 46, shown as "46%".
        stateView.setText(Math.round(progress * 100) + "%");
    }

    /**
     * The cell never sets the icon itself; callers load it through this view.
     */
    public ImageView getImageView() {
        return imageView;
    }
}
