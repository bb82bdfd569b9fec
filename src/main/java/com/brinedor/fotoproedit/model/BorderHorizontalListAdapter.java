/*
 * Binds the horizontal strip of borders, loads each icon through ImageWorker3 and tracks one
 * selected position. getView records each bound row in posViewMap by position, so
 * setSelectPosition can switch the highlight on rows already on screen without a full refresh.
 * Rows bound later pick up the highlight from curSelectedIndex. Lookups and replacement match
 * entries by resId.
 */
package com.brinedor.fotoproedit.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calmedex.ResourceOnlineLibrary.border.TBorderRes;
import com.calmedex.activity.R;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.DensityUtil;
import unnamed.ImageWorker3;

/**
 * Adapter for the horizontal strip of borders; online (not yet downloaded) borders carry the
 * download badge. Written after LightingHorizontalListAdapter.
 */
public class BorderHorizontalListAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ImageWorker3 imageWorker;
    /**
     * Held by reference, not copied; the caller's later changes show after a refresh.
     */
    private ArrayList<TBorderRes> mItemList;
    /**
     * Position to the row view currently bound there; a reused view is first removed under its old
     * position.
     */
    private final HashMap<Integer, View> posViewMap = new HashMap<Integer, View>();
    /**
     * The icon currently shown as selected, so the next selection can clear it.
     */
    private ImageView mCurSelectedItem;
    /**
     * -1 means nothing selected.
     */
    private int curSelectedIndex = -1;

    public BorderHorizontalListAdapter(Context ctx, ImageWorker3 imageWorker, ArrayList<TBorderRes> list) {
        this(ctx, imageWorker, list, SelectedHorizontal.Borderhorizontal);
    }

    public BorderHorizontalListAdapter(Context ctx, ImageWorker3 imageWorker, ArrayList<TBorderRes> list, SelectedHorizontal selectedHorizontal) {
        mContext = ctx;
        this.imageWorker = imageWorker;
        mItemList = list;
        mInflater = LayoutInflater.from(ctx);
    }

    static class ItemViewHolder {
        ImageView itemIcon;
        ImageView stateIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TBorderRes info = mItemList.get(position);
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.border_horizontal_item_view, parent, false);
            holder = new ItemViewHolder();
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.img_share);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
            // Removes the first entry holding this view. Every put follows such a removal, so each
            // view sits under at most one position.
            posViewMap.values().remove(convertView);
        }
        // INVISIBLE rather than GONE, so the badge keeps its space and rows stay aligned.
        holder.stateIcon.setVisibility(info.getResType() == EResType.ONLINE ? View.VISIBLE : View.INVISIBLE);
        // Restores the highlight when the selected position is bound again after scrolling.
        holder.itemIcon.setSelected(position == curSelectedIndex);
        if (position == curSelectedIndex) {
            mCurSelectedItem = holder.itemIcon;
        }
        imageWorker.loadImage(info, holder.itemIcon);
        // Recorded under the position it now shows, for setSelectPosition.
        posViewMap.put(position, convertView);
        return convertView;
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
    public long getItemId(int position) {
        return position;
    }

    /** Always 50 dp. */
    public int getItemWdithByInfo(TResInfo info) {
        return DensityUtil.dip2px(mContext, 50.0f);
    }

    /**
     * The index is stored first, so a row bound later is marked by getView. The old icon is
     * cleared, and if the position's row is on screen it is marked at once. Example: selecting 5
     * while 2 is shown clears 2's icon and marks row 5 if it is in posViewMap.
     */
    public void setSelectPosition(int position) {
        curSelectedIndex = position;
        if (mCurSelectedItem != null) {
            mCurSelectedItem.setSelected(false);
            mCurSelectedItem = null;
        }
        View view = posViewMap.get(position);
        if (view != null) {
            ItemViewHolder holder = (ItemViewHolder) view.getTag();
            holder.itemIcon.setSelected(true);
            mCurSelectedItem = holder.itemIcon;
        }
    }

    public boolean isExistInfoById(int resId) {
        // A linear scan by resId; the first match counts.
        return indexOf(resId) >= 0;
    }

    public int getPositionByInfo(TBorderRes info) {
        return info == null ? -1 : indexOf(info.resId);
    }

    /** Puts a downloaded border in place of the entry with its id. */
    public void replaceAblsulateInfo(TBorderRes info) {
        // A null info, or an id not in the list, changes nothing; otherwise the entry is swapped
        // and the strip refreshed.
        int index = info == null ? -1 : indexOf(info.resId);
        if (index >= 0) {
            mItemList.set(index, info);
            notifyDataSetChanged();
        }
    }

    private int indexOf(int resId) {
        if (mItemList == null) {
            return -1;
        }
        for (int i = 0; i < mItemList.size(); i++) {
            if (mItemList.get(i).resId == resId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Taken by the four-argument constructor; the three-argument one passes Borderhorizontal.
     */
    public enum SelectedHorizontal {
        Borderhorizontal,
        Newborderhorizontal,
    }
}
