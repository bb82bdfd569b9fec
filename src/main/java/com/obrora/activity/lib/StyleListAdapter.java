/*
 * Turns a list of templates into icon cells and keeps a map from each position to the view last
 * bound to it. Through that map, a selection change can mark a visible cell without rebinding the
 * list. getView loads icons that start with http through the image worker and any other icon from
 * the info itself, and shows the badge for online entries. setSelectPosition moves the selected
 * state directly on the mapped views. replaceAblsulateInfo swaps in an entry with a matching resId
 * and rebinds.
 */
package com.obrora.activity.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.DensityUtil;
import unnamed.ImageWorker3;

/**
 * Strip of templates: each shows its icon (or its background colour); templates not yet
 * installed carry the download badge. Written after LightingHorizontalListAdapter.
 */
public class StyleListAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ImageWorker3 imageWorker;
    private final ArrayList<TPhotoComposeInfo> mItemList;
    /**
     * Maps each position to the view currently bound to it. A recycled view is unmapped before it
     * is mapped again, so each view sits under at most one position.
     */
    private final HashMap<Integer, View> posViewMap = new HashMap<Integer, View>();
    private ImageView mCurSelectedItem;
    /**
     * -1 means nothing is selected.
     */
    private int curSelectedIndex = -1;

    public StyleListAdapter(Context ctx, ImageWorker3 imageWorker, ArrayList<TPhotoComposeInfo> list, SelectedmagazineHorizontal selectedHorizontal) {
        mContext = ctx;
        this.imageWorker = imageWorker;
        mItemList = list;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TPhotoComposeInfo info = mItemList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.border_horizontal_item_view, parent, false);
        } else {
            // Drop the recycled view's old position so setSelectPosition cannot reach it through a
            // stale entry.
            posViewMap.values().remove(convertView);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
        ImageView badge = (ImageView) convertView.findViewById(R.id.img_share);
        badge.setVisibility(info.isOnline ? View.VISIBLE : View.INVISIBLE);
        // Clear the old bitmap first so a recycled cell does not show a previous icon while a
        // remote one loads. The background colour shows in the meantime.
        icon.setImageBitmap(null);
        icon.setBackgroundColor(info.backgroundColor);
        // A null icon leaves only the background colour.
        if (info.icon != null && info.icon.startsWith("http")) {
            imageWorker.loadImage(info.icon, icon);
        } else if (info.icon != null) {
            icon.setImageBitmap(info.getIconBitmap());
        }
        icon.setSelected(position == curSelectedIndex);
        // Remember the bound icon so a later selection change can clear it.
        if (position == curSelectedIndex) {
            mCurSelectedItem = icon;
        }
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
    public int getItemWdithByInfo(TPhotoComposeInfo info) {
        return DensityUtil.dip2px(mContext, 50.0f);
    }

    public void setSelectPosition(int position) {
        curSelectedIndex = position;
        // Clear the old selection first. If the new position has no bound view yet, getView marks
        // it when it binds that position, through curSelectedIndex.
        if (mCurSelectedItem != null) {
            mCurSelectedItem.setSelected(false);
            mCurSelectedItem = null;
        }
        View view = posViewMap.get(position);
        if (view != null) {
            mCurSelectedItem = (ImageView) view.findViewById(R.id.item_icon);
            mCurSelectedItem.setSelected(true);
        }
    }

    public int getIndexByInfo(TPhotoComposeInfo info) {
        // Returns the first index whose resId matches. A null info or no match gives -1.
        for (int i = 0; info != null && i < mItemList.size(); i++) {
            if (mItemList.get(i).resId == info.resId) {
                return i;
            }
        }
        return -1;
    }

    /** Puts a downloaded template in place of the entry with its id. */
    public void replaceAblsulateInfo(TPhotoComposeInfo info) {
        int index = getIndexByInfo(info);
        if (index >= 0) {
            // Writes into the list passed to the constructor, since the adapter holds that same
            // list.
            mItemList.set(index, info);
            notifyDataSetChanged();
        }
    }

    public enum SelectedmagazineHorizontal {
        Magazinehorizontal,
        NewborderMagazinehorizontal,
    }
}
