/*
 * Shows one caption group as a grid of icons and turns a click into a caption for the listener.
 * setData swaps the group and listener and refreshes the adapter, which reads typeInfo on every
 * call. A click goes to select. A caption on the device is handed over at once, an installed one
 * is re-read by id, and any other one is downloaded first, with the listener told of the start,
 * the end and the result.
 */
package com.brinedor.fotoproedit.activity.zimu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import unnamed.ImageWorker;
import unnamed.ResDownloader;
import unnamed.ZiMuTypeInfo;

/**
 * One group of the caption library as a grid of icons. A caption at hand is handed to the listener
 * at once; an online one is downloaded first.
 */
public class TZiMuViewCell extends GridView {

    public interface ZiMuCellListener {
        void onNeedReload(boolean needRetry);

        void onResItemSelected(TZiMuResInfo resInfo, boolean isFromLocal);

        void onDownloadStart();

        void onDownloadEnd(boolean closeLibrary);

        void onCloseLibrary();
    }

    private ZiMuTypeInfo typeInfo;
    private ZiMuCellListener listener;
    private ImageWorker imageWorker;
    /**
     * Reads typeInfo live, so setData's notifyDataSetChanged is enough to show a new group.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return typeInfo == null ? 0 : typeInfo.infos.size();
        }

        public Object getItem(int position) {
            return typeInfo.infos.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TCustomSafeImageView view = convertView instanceof TCustomSafeImageView ? (TCustomSafeImageView) convertView
                    : new TCustomSafeImageView(getContext());
            int size = getResources().getDimensionPixelSize(com.calmedex.activity.R.dimen.zimu_cell);
            // Each cell is the configured size wide and half as tall.
            view.setLayoutParams(new AbsListView.LayoutParams(size, size / 2));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            TZiMuResInfo info = typeInfo.infos.get(position);
            // An http icon is loaded by the ImageWorker. It is cleared first so a reused view does
            // not show the previous icon; other icons are decoded on the spot.
            if (info.icon != null && info.icon.startsWith("http")) {
                view.setImageBitmap(null);
                if (imageWorker != null) {
                    imageWorker.loadImage(info.icon, view);
                }
            } else {
                view.setImageBitmap(TZiMuResInfo.decode(info.icon));
            }
            return view;
        }
    };

    public TZiMuViewCell(Context context) {
        super(context);
        setNumColumns(AUTO_FIT);
        setColumnWidth(getResources().getDimensionPixelSize(com.calmedex.activity.R.dimen.zimu_cell));
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(typeInfo.infos.get(position));
            }
        });
    }

    public void setData(ZiMuTypeInfo typeInfo, ImageWorker imageWorker, ZiMuCellListener listener) {
        this.typeInfo = typeInfo;
        this.imageWorker = imageWorker;
        this.listener = listener;
        adapter.notifyDataSetChanged();
    }

    private void select(final TZiMuResInfo info) {
        if (listener == null) {
            return;
        }
        TZiMuInfoManager manager = TZiMuInfoManager.getInstance();
        // A bundled or parsed caption is handed over at once.
        if (info.isLocal() || info.folderPath != null) {
            listener.onResItemSelected(info, info.isLocal());
            return;
        }
        // Downloaded earlier: it is re-read from disk by id, which gives null if its folder no
        // longer parses.
        if (manager.isInfoExistById(info.resId)) {
            listener.onResItemSelected(manager.getZiMuInfoById(info.resId), false);
            return;
        }
        // A success ends the download with true, hands over the caption looked up by the id the
        // downloader reports, then asks for a reload without retry so the local group shows it.
        new ResDownloader().downloadZiMu(info, new ResDownloader.DownloadListener() {
            public void onStart() {
                listener.onDownloadStart();
            }

            public void onSuccess(int resId) {
                listener.onDownloadEnd(true);
                listener.onResItemSelected(TZiMuInfoManager.getInstance().getZiMuInfoById(resId), false);
                listener.onNeedReload(false);
            }

            public void onFailure() {
                listener.onDownloadEnd(false);
            }
        });
    }
}
