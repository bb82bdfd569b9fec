/*
 * Backs a horizontal strip of lighting filter items. Each row shows an icon loaded through the
 * image worker and a small badge whose picture depends on whether the light manager already holds
 * the resource, on review, share or external-app requirements, and on the online type. getView
 * picks one of two row layouts from the mode enum and records every bound row in posViewMap under
 * its position. setSelectPosition and replaceAblsulateInfo use that map to update visible rows in
 * place without a full rebind. Items are matched by name, ignoring case.
 */
package com.brinedor.fotoproedit.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.crashlytics.android.Crashlytics;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;
import com.calmedex.view.StatusImageView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ImageWorker3;
import unnamed.DensityUtil;
import unnamed.PreferenceHelper;
import unnamed.ResourceManager;
import unnamed.RateUnlockHelper;
import unnamed.WeChatShareAssistant;

public class LightingHorizontalListAdapter extends BaseAdapter {
    private static final String TAG = "LightingHorizontalListAdapter";
    /**
     * Icon last marked selected, kept so the next selection can clear it without searching the
     * rows.
     */
    StatusImageView mCurSelectedItem;
    ImageWorker3 imageWorker = null;
    /**
     * Position-to-row map of views currently bound; getView removes a recycled view's old entry
     * before re-adding it, so each view is listed under at most its latest position.
     */
    HashMap<Integer, View> posViewMap = new HashMap<Integer, View>();
    WeChatShareAssistant wechatAssistant;
    /**
     * -1 means nothing is selected; getView compares each bound position against this index.
     */
    private int curSelectedIndex = -1;
    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Only decides which row layout getView inflates; the three-argument constructor keeps the
     * default.
     */
    private SelectedlightHorizontal mSelectedHorizontal = SelectedlightHorizontal.Lighthorizontal;
    ArrayList<TImageFilterInfo> mItemList;

    /**
     * The list is held by reference, not copied, so clear() and setDataList empty the caller's
     * list object too.
     */
    public LightingHorizontalListAdapter(final Context ctx, final ImageWorker3 imageWorker, ArrayList<TImageFilterInfo> list) {
        mContext = ctx;
        this.imageWorker = imageWorker;
        this.mItemList = list;
        wechatAssistant = new WeChatShareAssistant(mContext);
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public LightingHorizontalListAdapter(final Context ctx, final ImageWorker3 imageWorker, ArrayList<TImageFilterInfo> list, SelectedlightHorizontal SelectedHorizontal) {
        mContext = ctx;
        this.imageWorker = imageWorker;
        this.mItemList = list;
        wechatAssistant = new WeChatShareAssistant(mContext);
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mSelectedHorizontal = SelectedHorizontal;
    }

    /**
     * The old list is cleared before the swap, so passing the adapter's current list back in
     * leaves it empty; posViewMap is reset because its positions referred to the old items.
     */
    public void setDataList(ArrayList<TImageFilterInfo> list) {

        if (mItemList != null)
            mItemList.clear();

        mItemList = list;

        posViewMap.clear();

        notifyDataSetChanged();
    }

    public void addNewInfo(TImageFilterInfo info) {
        if (mItemList == null || info == null)
            return;

        // Inserting at the front shifts every existing position by one; curSelectedIndex is not
        // shifted, so after the rebind it marks the item that was previously one place earlier.
        mItemList.add(0, info);
        notifyDataSetChanged();
    }

    public void replaceAblsulateInfo(TImageFilterInfo info) {
        if (mItemList == null || info == null)
            return;

        // Replaces only the first case-insensitive name match and refreshes just its badge,
        // without notifyDataSetChanged, so the icon is not reloaded; with no match nothing
        // changes.
        for (int i = 0; i < mItemList.size(); i++) {
            TImageFilterInfo preInfo = mItemList.get(i);
            if (preInfo.name.equalsIgnoreCase(info.name)) {
                mItemList.set(i, info);
                refreshItemUIByInfo(i, info);
                break;
            }
        }
    }

    /**
     * Only rows present in posViewMap are touched; other rows take the new info when they are next
     * bound.
     */
    private void refreshItemUIByInfo(int position, TImageFilterInfo info) {
        View convertView = posViewMap.get(position);
        if (convertView == null || info == null)
            return;

        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        if (holder == null)
            return;

        setViewStateByInfo(holder.shareIcon, info);

    }

    public void clear() {
        if (mItemList != null)
            mItemList.clear();

        posViewMap.clear();
        notifyDataSetChanged();
    }

    static class ItemViewHolder {
        public StatusImageView itemIcon;
        public ImageView shareIcon;

        private ItemViewHolder() {
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        try {
            TImageFilterInfo info = (TImageFilterInfo) this.getItem(position);
            if (convertView != null) {
                // Drop the recycled view's previous position entry before it is rebound here, so
                // setSelectPosition cannot reach it through a stale position.
                posViewMap.values().remove(convertView);
            }
            if (convertView == null) {
                // Both branches build the same holder and differ only in the layout resource.
                if (mSelectedHorizontal == SelectedlightHorizontal.NewborderLighthorizontal) {
                    convertView = mInflater.inflate(R.layout.newborder_light_horizontal_item_view, parent, false);

                    StatusImageView itemIcon = (StatusImageView) convertView.findViewById(R.id.item_icon);
                    ImageView shareIcon = (ImageView) convertView.findViewById(R.id.img_share);

                    holder = new ItemViewHolder();
                    holder.itemIcon = itemIcon;
                    holder.shareIcon = shareIcon;
                    convertView.setTag(holder);
                } else {
                    convertView = mInflater.inflate(R.layout.lighting_horizontal_item_view, parent, false);

                    StatusImageView itemIcon = (StatusImageView) convertView.findViewById(R.id.item_icon);
                    ImageView shareIcon = (ImageView) convertView.findViewById(R.id.img_share);

                    holder = new ItemViewHolder();
                    holder.itemIcon = itemIcon;
                    holder.shareIcon = shareIcon;
                    convertView.setTag(holder);
                }
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            setViewStateByInfo(holder.shareIcon, info);

            // Selection is reapplied from the index on every bind because a recycled icon still
            // carries the state of the row it showed before.
            if (position == curSelectedIndex) {
                holder.itemIcon.setIsSelected(true);
                mCurSelectedItem = holder.itemIcon;
            } else {
                holder.itemIcon.setIsSelected(false);
            }
            imageWorker.loadImage(info, holder.itemIcon);
            posViewMap.put(Integer.valueOf(position), convertView);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return convertView;

    }

    /**
     * The info argument is ignored; every item gets the same 50dp width converted for this
     * context.
     */
    public int getItemWdithByInfo(TResInfo info) {

        return DensityUtil.dip2px(mContext, 50.0f);
    }

    /**
     * otherAppStoreId values are passed here as package names; NameNotFoundException leaves info
     * null, which yields false.
     */
    public boolean isAppInstalled(String packageName) {
        PackageInfo info = null;
        try {
            info = CalmedexApplication.context.getPackageManager().getPackageInfo(
                    packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info != null) {
            return true;
        }
        return false;
    }

    /**
     * The badge is reset to a hidden share image first because recycled rows keep their old badge.
     * Later checks overwrite earlier ones, so the external-app case wins over share, share wins
     * over review, and review wins over download.
     */
    private void setViewStateByInfo(ImageView onLineStateView, TImageFilterInfo info) {

        onLineStateView.setVisibility(View.INVISIBLE);
        onLineStateView.setImageResource(R.drawable.share);
        onLineStateView.setScaleType(ScaleType.FIT_XY);

        // Branch for items the light manager does not hold yet, which always end with a visible
        // badge.
        if (!ResourceManager.getInstance().getLightManager().isExistInfoByResId(info.resId)) {

            // true when the item points to another app that is not installed yet
            boolean isInstall = false;
            // Null ids, the literal text "null", and ids of four characters or fewer are treated
            // as having no external app.
            if (info.otherAppStoreId != null && !info.otherAppStoreId.equalsIgnoreCase("null") && info.otherAppStoreId.length() > 4) {

                if (!isAppInstalled(info.otherAppStoreId)) {
                    isInstall = true;
                }

            }

            onLineStateView.setScaleType(ScaleType.FIT_START);
            onLineStateView.setImageResource(R.drawable.gr_download);
            onLineStateView.setVisibility(View.VISIBLE);

            if (info.needReviewing && !RateUnlockHelper.isRated()) {
                onLineStateView.setScaleType(ScaleType.FIT_XY);
                onLineStateView.setImageResource(R.drawable.gr_five_stars);
                onLineStateView.setVisibility(View.VISIBLE);
            }

            if (info.needSharing && info.wechatShareInfo != null) {

                if (wechatAssistant.isShareAvailable() && !PreferenceHelper.hasShared(info)) {
                    onLineStateView.setScaleType(ScaleType.FIT_XY);
                    onLineStateView.setImageResource(R.drawable.share);
                    onLineStateView.setVisibility(View.VISIBLE);
                }

            }

            if (isInstall) {
                onLineStateView.setScaleType(ScaleType.FIT_XY);
                onLineStateView.setImageResource( io.monsterx.R.attr.borderlessButtonStyle);
                onLineStateView.setVisibility(View.VISIBLE);
            }

        } else {
            // A locally held item still shows the download badge when its type is ONLINE; any
            // other type leaves the badge hidden.
            if (info.getResType() == EResType.ONLINE) {

                onLineStateView.setScaleType(ScaleType.FIT_START);
                onLineStateView.setImageResource(R.drawable.gr_download);
                onLineStateView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null check; an empty or null list throws here, and getView catches that.
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, which is why hasStableIds reports false.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The index is stored first so rows bound later highlight correctly. If the row is not in
     * posViewMap, mCurSelectedItem keeps pointing at the just-cleared icon until that row is
     * bound.
     */
    public void setSelectPosition(int position) {
        curSelectedIndex = position;

        if (mCurSelectedItem != null) {
            mCurSelectedItem.setIsSelected(false);
        }

        View sel_View = posViewMap.get(position);
        if (sel_View != null) {
            Log.v(TAG, "LightingHorizontalListAdapter sel_View is not null");
            ItemViewHolder holder = (ItemViewHolder) sel_View.getTag();
            if (holder != null) {
                holder.itemIcon.setIsSelected(true);
                mCurSelectedItem = holder.itemIcon;
            }

        }
    }

    /**
     * Case-insensitive; a null name matches nothing because equalsIgnoreCase(null) returns false.
     */
    public boolean isExistInfoByName(String name) {

        if (mItemList == null) {
            return false;
        }

        for (int i = 0; i < mItemList.size(); i++) {

            if (mItemList.get(i).name.equalsIgnoreCase(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the index of the first item whose name matches ignoring case, or -1 for null info, a
     * null list, or no match.
     */
    public int getPositionByInfo(TImageFilterInfo info) {

        if (info == null)
            return -1;

        if (mItemList == null) {
            return -1;
        }

        for (int i = 0; i < mItemList.size(); i++) {
            TImageFilterInfo sInfo = (TImageFilterInfo) getItem(i);

            if (sInfo.name.equalsIgnoreCase(info.name)) {
                return i;
            }
        }

        return -1;
    }

    public enum SelectedlightHorizontal {
        Lighthorizontal,
        NewborderLighthorizontal,
    }
}
