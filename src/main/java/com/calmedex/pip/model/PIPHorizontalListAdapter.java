/*
 * Feeds a horizontal list of scenes: each row shows a thumbnail loaded by imageWorker, a selected
 * state, and a status badge chosen by setShareLogoByInfo from whether the resource is downloaded,
 * needs sharing, or points to an uninstalled package. posViewMap links positions to the views last
 * bound there, so replaceAblsulateInfo and setSelectPosition can update visible rows without a
 * full rebind. selectedIndex is remembered so rows bound later regain their highlight.
 */
package com.calmedex.pip.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;
import com.calmedex.piprender.ESceneMode;
import com.calmedex.view.StatusImageView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ImageWorker3;
import unnamed.ResourceManager;
import unnamed.PreferenceHelper;
import unnamed.WeChatShareAssistant;
import unnamed.DensityUtil;

public class PIPHorizontalListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The adapter keeps the caller's list and changes it in place through add, set and clear.
     */
    ArrayList<TDFSceneInfo> mItemList;
    ImageWorker3 imageWorker = null;
    /**
     * Holds only rows currently bound to a position; getView removes entries when a view is
     * reused, and setDataList and clear empty it.
     */
    HashMap<Integer, View> posViewMap = new HashMap<Integer, View>();
    private LayoutInflater mInflater;
    /**
     * -1 means nothing selected.
     */
    private int selectedIndex = -1;
    /**
     * Kept so setSelectPosition can clear the old highlight without searching the rows.
     */
    StatusImageView mCurSelectedItem;
    WeChatShareAssistant weChatShareAssistant;
    public PIPHorizontalListAdapter(Context context, ImageWorker3 worker_img, ArrayList<TDFSceneInfo> itemList) {
        mContext = context;
        imageWorker = worker_img;
        mItemList = itemList;
        weChatShareAssistant = new WeChatShareAssistant(mContext);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataList(ArrayList<TDFSceneInfo> infos) {
        // Emptying the old list also empties whatever list the caller passed in earlier.
        if (mItemList != null) {
            mItemList.clear();
        }

        mItemList = infos;

        posViewMap.clear();

        notifyDataSetChanged();
    }

    public void addNewInfo(TDFSceneInfo info) {
        if (mItemList != null && info != null) {
            // Inserts at the front; notifyDataSetChanged triggers rebinding, which rewrites
            // posViewMap entries for the shifted positions.
            mItemList.add(0, info);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the first item with the same resId and refreshes only that row's badge, without
     * notifyDataSetChanged.
     */
    public void replaceAblsulateInfo(TDFSceneInfo replaceInfo) {

        if (mItemList != null && replaceInfo != null) {
            for (int i = 0; i < mItemList.size(); i++) {
                TResInfo info = mItemList.get(i);
                if (info.resId == replaceInfo.resId) {

                    mItemList.set(i, replaceInfo);

                    refreshItemUIByInfo(i, replaceInfo);

                    break;
                }
            }
        }
    }

    private void refreshItemUIByInfo(int pos, TResInfo info) {
        View convertView = posViewMap.get(pos);
        if (convertView != null) {
            if (info != null) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder != null) {
                    setShareLogoByInfo(holder.shareIcon, info);
                }
            }
        }
    }

    public void clear() {
        if (mItemList != null) {
            mItemList.clear();
        }

        posViewMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // Ids are simply positions.
        return arg0;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int pos) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            TResInfo tResPipInfo = (TResInfo) getItem(position);

            ViewHolder viewHolder = null;

            if (convertView != null) {
                posViewMap.remove(position);
                posViewMap.values().remove(convertView);
            }


            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pip_horizontal_item_view, parent, false);
                StatusImageView itemIcon = (StatusImageView) convertView.findViewById(R.id.item_icon);

                ImageView shareIcon = (ImageView) convertView.findViewById(R.id.img_share);

                ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

                viewHolder = new ViewHolder();
                viewHolder.itemIcon = itemIcon;
                viewHolder.shareIcon = shareIcon;
                viewHolder.progressBar = progressBar;

                convertView.setTag(viewHolder);


            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The badge is recomputed on every bind because a reused view carries the previous
            // row's badge.
            setShareLogoByInfo(viewHolder.shareIcon, tResPipInfo);

            if (position == selectedIndex) {
                viewHolder.itemIcon.setIsSelected(true);

                mCurSelectedItem = viewHolder.itemIcon;
            } else {
                viewHolder.itemIcon.setIsSelected(false);
            }

            imageWorker.loadImage(tResPipInfo, viewHolder.itemIcon);
            posViewMap.put(position, convertView);
        } catch (Exception e) {
            // Failures are logged and reported to Crashlytics; the view is returned as far as
            // binding got.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return convertView;
    }

    public int getItemWdithByInfo(TResInfo info) {
        // Always 50dp in pixels, whatever the info.
        int coverWidth = DensityUtil.dipToPx(mContext, 50.0F);
        return coverWidth;
    }

    public boolean isAppInstalled(String strPackage) {
        boolean bResult = false;

        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which leaves the result false.
            packageInfo = CalmedexApplication.appContext.getPackageManager().getPackageInfo(strPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            bResult = true;
        }

        return bResult;
    }

    static class ViewHolder {
        public StatusImageView itemIcon;
        public ImageView shareIcon;

        public ProgressBar progressBar;
    }

    private void setShareLogoByInfo(ImageView shareIcon, TResInfo info) {
        // Starts from a hidden share badge so nothing is left over from a reused view.
        shareIcon.setVisibility(View.INVISIBLE);
        shareIcon.setImageResource(R.drawable.share);
        shareIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        ResourceManager manager = ResourceManager.getInstance();
        boolean bExist = manager.getPipResourceManager().isExistedByResId(info.resId, ESceneMode.SCENE_MODE1);
        // For resources not present locally the checks run in order and later ones override:
        // download badge, then share badge if sharing is required, available and not done yet,
        // then the other-store badge.
        if (bExist != true) {
            //判断是否是从app sotre上获取的资源
            boolean isFromOtherAppStore = false;
            // otherAppStoreId counts as a package name only when non-null, not the literal text
            // "null", and longer than 4 characters.
            if (info.otherAppStoreId != null && !info.otherAppStoreId.equalsIgnoreCase("null") &&
                    info.otherAppStoreId.length() > 4) {
                if (!isAppInstalled(info.otherAppStoreId)) {
                    isFromOtherAppStore = true;
                }

            }

            shareIcon.setScaleType(ImageView.ScaleType.FIT_START);
            shareIcon.setImageResource(R.drawable.gr_download);
            shareIcon.setVisibility(View.VISIBLE);

            if (info.needSharing && weChatShareAssistant.isShareAvailable()) {
                if (!PreferenceHelper.hasShared(info)) {
                    shareIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    shareIcon.setImageResource(R.drawable.share);
                    shareIcon.setVisibility(View.VISIBLE);
                }
            }

            if (isFromOtherAppStore) {
                shareIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                shareIcon.setImageResource(io.monsterx.R.attr.borderlessButtonStyle);
                shareIcon.setVisibility(View.VISIBLE);
            }

        } else {
            //已经下载，判断是否属于在线item
            if (info.getResType() == EResType.ONLINE) {
                shareIcon.setScaleType(ImageView.ScaleType.FIT_START);
                shareIcon.setImageResource(R.drawable.gr_download);
                shareIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setSelectPosition(int position) {
        selectedIndex = position;

        // Only a bound row is highlighted at once; otherwise selectedIndex is applied when getView
        // next binds that position.
        View convertView = posViewMap.get(position);
        if (convertView != null) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            if (viewHolder != null) {
                StatusImageView iconImg = viewHolder.itemIcon;
                if (mCurSelectedItem != null) {
                    mCurSelectedItem.setIsSelected(false);
                }

                iconImg.setIsSelected(true);
                mCurSelectedItem = iconImg;
            }
        }
    }

    /**
     * Linear scan matching on resId.
     */
    public boolean isExistInfoById(int resId) {
        boolean isExist = false;

        if (mItemList != null) {
            for (int i = 0; i < mItemList.size(); i++) {
                TResInfo info = mItemList.get(i);
                if (info.resId == resId) {
                    isExist = true;
                    break;
                }
            }
        }

        return isExist;
    }

    /**
     * Returns the index of the first item with the same resId, or -1 for a null argument, a null
     * list or no match.
     */
    public int getPositionByInfo(TDFSceneInfo replaceInfo) {
        int position = -1;

        if (replaceInfo == null) {
            return position;
        }

        if (mItemList != null) {
            for (int i = 0; i < mItemList.size(); i++) {
                TResInfo info = mItemList.get(i);
                if (info.resId == replaceInfo.resId) {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }
}
