/*
 * Shows border resources as a horizontal strip of icon tiles, tracks which tile is selected and
 * reports taps to a listener held by weak reference. Data enters through setDataList or
 * addBoderItem, which fill the items list and a parallel array and install a new
 * BorderArrayAdapter. getView binds each tile from items and adds badges for online resources. The
 * selection lives in mCurSelectedIndex: the selection methods change it and repaint visible tiles,
 * and getView reads it so that recycled tiles get the right highlight.
 */
package com.brinedor.fotoproedit.view.ui.scroll;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brinedor.onLineImage.ImageButtonOnLine;
import com.calmedex.ResourceOnlineLibrary.border.TBorderRes;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.view.HorizontalListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.PreferenceHelper;
import unnamed.WeChatShareAssistant;

public class TBorderListScrollView extends HorizontalListView {
    private static final String TAG = "TPipListScrollView";
    BorderArrayAdapter customArrayAdapter;
    /**
     * Backing array handed to the adapter. It is rebuilt from scratch on every addBoderItem or
     * setDataList call, so it holds the same objects as items in the same order until
     * setItemsIndex replaces an entry in items only.
     */
    TBorderRes resArray[];
    /**
     * The list that getView, the click handler and the selection methods read by position.
     */
    private List<TBorderRes> items = new ArrayList();
    /**
     * -1 means no tile is selected.
     */
    private int mCurSelectedIndex = -1;


    public TBorderListScrollView(final Context context) {
        super(context, null);
        init();
    }

    public TBorderListScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Replaces the entry in items only; the adapter array keeps the old object. getView still
     * shows the new one because it re-reads items by position. An index outside items throws
     * IndexOutOfBoundsException.
     */
    public void setItemsIndex(int index, TBorderRes res) {
        res.isDownloading = false;
        Log.i(TAG, " setItemsIndex  index" + index + "name ..." + res.getName() + "resType" + res.getResType() + "isDown" + res.isDownloading);
        items.set(index, res);
    }


    public int getCurSelectIndex() {
        return mCurSelectedIndex;
    }

    /**
     * Because the reference is weak, this view does not keep the listener alive. Once the listener
     * is collected, taps are silently ignored.
     */
    private WeakReference<OnBorderSelectListener> mCallback;
    public interface OnBorderSelectListener {
        void onBorderSelected(final TBorderRes item,final int index,View view);
    }

    public void setCallback(final OnBorderSelectListener callback) {
        mCallback = new WeakReference<OnBorderSelectListener>(callback);
    }

    /**
     * Finds the first item whose name equals brushName exactly. Names A, B, C and "B" give idx 1.
     * With no match, idx ends equal to items.size(), mCurSelectedIndex stays -1 and nothing is
     * highlighted. canUndo becomes the highlight flag, so a null Boolean throws on unboxing.
     */
    public void setItemSelected(final String brushName, final Boolean canUndo) {
        cancelSelected();
        int idx = 0;
        for (TBorderRes item: items) {
            final String curName = item.getName();
            if (curName.equals(brushName)) {
                mCurSelectedIndex = idx;
                break;
            }
            ++idx;
        }
        // Only visible children are repainted here. Off-screen tiles pick up the highlight from
        // mCurSelectedIndex when getView binds them.
        if (idx < items.size()) {
            setVisibleViewSelected(items.get(idx).getName(), canUndo);
        }
    }

    public void removeAllItems() {
        items.clear();
        mCurSelectedIndex = -1;
    }

    public void cancelSelected() {
        mCurSelectedIndex = -1;

        final int queueLen = getQueue().size();

        // Clears only the attached children. Recycled tiles are reset in getView's recycle branch.
        for (int i = 0; i < getChildCount(); ++i) {
            final View v = getChildAt(i);

            setViewSelected(v, false);
        }

        invalidate();
    }

    private void setViewSelected(final View view, final boolean selected) {
        ImageButtonOnLine iconView = (ImageButtonOnLine) view.findViewById(R.id.bg_icon);
        View select_bg = view.findViewById(R.id.set_select_bg);
        // Only the icon is null-checked; the select background is assumed to exist whenever the
        // icon does.
        if (iconView != null) {
            iconView.setSelected(selected);
            select_bg.setSelected(selected);
        }
    }

    /**
     * Matches on the TBorderRes that getView stored as the icon's tag and stops at the first child
     * whose name matches.
     */
    private void setVisibleViewSelected(final String name, final boolean selected) {
        for (int i = 0; i < getChildCount(); ++i) {
            final View v = getChildAt(i);
            // the item view's own tag is its view holder; the resource sits on the icon
            final View iconView = v.findViewById(R.id.bg_icon);
            final TBorderRes itemRes = (TBorderRes) iconView.getTag();
            if (itemRes.getName().equals(name)) {
                setViewSelected(v, selected);
                break;
            }
        }
    }

    private final void init() {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                    final View view, final int position, final long id) {
                // Tapping the tile that is already selected does not notify the listener.
                // Otherwise the listener receives the item from items, its position and the tapped
                // view.
                if (mCallback != null && mCurSelectedIndex != position) {
                    final OnBorderSelectListener callback = mCallback.get();
                    if (callback != null) {
                        Log.i(TAG, "TPipListScrollView选中第几项 index" + position);
                        callback.onBorderSelected(items.get(position),position,view);
                    }
                }
            }
        });
    }

    /**
     * Clears every visible highlight, highlights the given view and records the index so later
     * rebinds keep that tile highlighted.
     */
    public void setItemSelected(int index, final View view) {
        cancelSelected();
        setViewSelected(view, true);
        mCurSelectedIndex = index;
    }

    public void stopProcessBar(int position, final View view) {
        // Acts only for online resources while the network is available. In every other case the
        // progress bar, the downloading flag and the enabled state are left untouched.
        if (items.get(position).getResType() == EResType.ONLINE && DensityUtil.isNetworkAvailable(getContext())) {
            items.get(position).isDownloading = false;
            ProgressBar timeBar = (ProgressBar) view.findViewById(R.id.progressBar);
            timeBar.setVisibility(View.INVISIBLE);
            view.setEnabled(true);
        }
    }

    public void addBoderItem(TBorderRes itemRes) {
        // Duplicates are judged by equals and are skipped. Even so, the array and adapter are
        // rebuilt on every call, which resets the list's adapter.
        if (items != null && !items.contains(itemRes)) {
            items.add(itemRes);
        }

        resArray = new TBorderRes[items.size()];
        for (int i = 0; i < items.size(); i++) {
            TBorderRes borderRes = items.get(i);
            resArray[i] = borderRes;
        }
        customArrayAdapter = new BorderArrayAdapter(getContext(), resArray);
        setAdapter(customArrayAdapter);
    }

    public void setDataList(List<TBorderRes> dataList) {
        // A null list is ignored. Otherwise items is replaced wholesale, but mCurSelectedIndex is
        // not reset and may point at a different item afterwards.
        if (dataList != null) {
            items.clear();
            resArray = new TBorderRes[dataList.size()];
            for (int i = 0; i < dataList.size(); i++) {
                TBorderRes borderRes = dataList.get(i);
                items.add(borderRes);
                resArray[i] = borderRes;
            }
            customArrayAdapter = new BorderArrayAdapter(getContext(), resArray);
            setAdapter(customArrayAdapter);
        }
    }

    public void reloadData() {
        // Does nothing before the first adapter is installed.
        if (customArrayAdapter != null) customArrayAdapter.notifyDataSetChanged();
    }

    class BorderArrayAdapter extends ArrayAdapter<TBorderRes> {
        private LayoutInflater inflater;

        public BorderArrayAdapter(Context ctx, TBorderRes[] items) {
            super(ctx, R.layout.bg_item_view, items);
            inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Caches the tile's subviews and is stored as the tile's own tag, so recycled tiles skip
         * repeated findViewById lookups.
         */
        class ViewHolder {
            public ImageButtonOnLine icon;
            public View selectBg;
            public ImageButton newIcon;
            public ProgressBar progressBar;
            public ImageView appView;
            public ImageView shareView;

            private ViewHolder() {}
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            TBorderRes item = null;
            try {
                item = getItem(position);
                ViewHolder holder;
                // A freshly inflated tile gets its badges set from the adapter's item here. The
                // recycle branch only clears the bitmap, selection and tags, and leaves the badges
                // to the common section below.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.bg_item_view, parent, false);

                    ImageButtonOnLine iconView = (ImageButtonOnLine) convertView
                            .findViewById(R.id.bg_icon);
                    View select_bg = (View) convertView
                            .findViewById(R.id.set_select_bg);

                    ImageView shareView = (ImageView) convertView.findViewById(R.id.share_imgView);
                    if (item.needSharing && item.wxdlShareInfo != null) {
                        WeChatShareAssistant sHelper = new WeChatShareAssistant(getContext());

                        if (sHelper.isShareAvailable() && !PreferenceHelper.hasShared(item))
                            shareView.setVisibility(View.VISIBLE);
                        else shareView.setVisibility(View.INVISIBLE);
                    }
                    else shareView.setVisibility(View.INVISIBLE);

                    ImageView appView = (ImageView) convertView.findViewById(R.id.app_imgView);
                    // An app badge needs a store id that is non-null and not "0"
                    // (case-insensitive). It is then shown only while no package with that id is
                    // installed.
                    if (item.otherAppStoreId != null && item.otherAppStoreId.compareToIgnoreCase("0") != 0 && item.otherAppStoreId.compareToIgnoreCase("0") != 0) {
                        if (!isAppInstalled(item.otherAppStoreId))
                            appView.setVisibility(View.VISIBLE);
                        else appView.setVisibility(View.INVISIBLE);
                    } else appView.setVisibility(View.INVISIBLE);

                    // The resource goes on the icon rather than the tile, because the tile's tag
                    // is the ViewHolder. setVisibleViewSelected relies on this.
                    iconView.setTag(item);
                    holder = new ViewHolder();
                    holder.icon = iconView;
                    holder.selectBg = select_bg;
                    holder.appView = appView;
                    holder.shareView = shareView;
                    convertView.setTag(holder);

                    ImageButton newBt = (ImageButton) convertView.findViewById(R.id.new_icon);
                    // Per-item string tags: a resource named "b1" gives "b1newIcon" here and
                    // "b1progressBar" on the progress bar below.
                    newBt.setTag(item.name + "newIcon");
                    if (item.getResType() == EResType.ONLINE) {
                        newBt.setVisibility(View.VISIBLE);
                    } else {
                        newBt.setVisibility(View.INVISIBLE);
                        holder.appView.setVisibility(View.INVISIBLE);
                        holder.shareView.setVisibility(View.INVISIBLE);
                    }
                    holder.newIcon = newBt;


                    ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                    progressBar.setTag(item.name + "progressBar");
                    holder.progressBar = progressBar;
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    // Clearing the bitmap first stops a recycled tile from showing the previous
                    // item's icon while the new one loads.
                    holder.icon.setImageBitmap(null);
                    holder.icon.setSelected(false);
                    holder.selectBg.setSelected(false);
                    holder.icon.setTag(item);
                    holder.newIcon.setTag(item.name + "newIcon");
                    holder.progressBar.setTag(item.name + "progressBar");
                }
                // Rebinds from items instead of the adapter's element; the two differ after
                // setItemsIndex.
                if (items != null) item = items.get(position);
                Log.i(TAG, "position" + position + "name ..." + item.getName() + "resType" + item.getResType() + "isDown" + item.isDownloading);
                if (item.getResType() == EResType.ONLINE) {
                    // An online item uses its cached bitmap when present, otherwise it loads from
                    // the icon URL. The progress bar is left alone on this path.
                    if (item.getIconBitmap() == null) {
                        holder.icon.setImageBitmapFromUrl(item.icon);
                    } else {
                        holder.icon.setImageBitmap(item.getIconBitmap());
                    }
                    holder.newIcon.setVisibility(View.VISIBLE);
                    if (item.needSharing && item.wxdlShareInfo != null) {
                        WeChatShareAssistant sHelper = new WeChatShareAssistant(getContext());
                        if (sHelper.isShareAvailable() && !PreferenceHelper.hasShared(item))
                            holder.shareView.setVisibility(View.VISIBLE);
                        else holder.shareView.setVisibility(View.INVISIBLE);
                    }
                    else holder.shareView.setVisibility(View.INVISIBLE);

                    if (item.otherAppStoreId != null && item.otherAppStoreId.compareToIgnoreCase("0") != 0 && item.otherAppStoreId.compareToIgnoreCase("0") != 0) {
                        if (!isAppInstalled(item.otherAppStoreId))
                            holder.appView.setVisibility(View.VISIBLE);
                        else holder.appView.setVisibility(View.INVISIBLE);
                    }
                    else holder.appView.setVisibility(View.INVISIBLE);
                } else {
                    // Local resources hide every badge and the progress bar and use only their own
                    // bitmap.
                    holder.newIcon.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.appView.setVisibility(View.INVISIBLE);
                    holder.shareView.setVisibility(View.INVISIBLE);
                    holder.icon.setImageBitmap(item.getIconBitmap());
                }
                // Explicitly sets both states either way, so a recycled tile never keeps a stale
                // highlight.
                if (mCurSelectedIndex == position) {
                    holder.icon.setSelected(true);
                    holder.selectBg.setSelected(true);
                } else {
                    holder.icon.setSelected(false);
                    holder.selectBg.setSelected(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Treats the string as a package name and uses the application context. NameNotFoundException
     * leaves info null, so the result is false.
     */
    public boolean isAppInstalled(String uri) {
        PackageInfo info = null;
        try {
            info = CalmedexApplication.appContext.getPackageManager().getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null;
    }
}
