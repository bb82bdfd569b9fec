/*
 * Supplies the watermark choices to a RecyclerView and keeps track of a single selected item.
 * setWaterMarkData copies items into the adapter's own list. Each bound row gets its item, its
 * position as a tag, and the adapter as its click listener. A click on a row holding a different
 * item clears the old highlight, marks the new row, records the item, rebinds that position, then
 * reports the item to the listener. The selection is matched by reference, so the selected item
 * must be the same instance as the one in the list.
 */
package com.brinedor.watermark;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import unnamed.ImageDownloader;
import unnamed.WaterMarkItem;

class WaterMarkAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Owned by the adapter; replacing its contents does not notify the RecyclerView, so the caller
     * must trigger a refresh afterwards.
     */
    private ArrayList<WaterMarkItem> markItems = new ArrayList<>();
    private WaterMarkContainer.MarkListener markListener;
    private Context context;
    private WaterMarkItem selectedItem;
    /**
     * Row view last bound to or clicked with the selected item, kept so the next click can clear
     * its highlight without a rebind.
     */
    private View selectedView = null;
    private ImageDownloader imageDownloader;

    public WaterMarkAdapter(Context context) {
        this.context = context;
        this.imageDownloader = new ImageDownloader(this.context);
    }


    public void setMarkListener(WaterMarkContainer.MarkListener _markListener) {
        this.markListener = _markListener;
    }


    /**
     * Copies the given items rather than keeping the caller's list, and does not notify observers.
     */
    public void setWaterMarkData(ArrayList<WaterMarkItem> _markItems) {
        markItems.clear();
        markItems.addAll(_markItems);
    }

    public void setSelectedItem(WaterMarkItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    public WaterMarkItem getSelectedItem() {
        return selectedItem;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every row is a WaterMarkItemView, which bindItemView and onClick cast to; it is created
        // with no attributes.
        WaterMarkItemView itemView = new WaterMarkItemView(context, null);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    public void bindItemView(ViewHolder holder, int position) {

        if (position < markItems.size()) {
            WaterMarkItemView markItemView = (WaterMarkItemView) holder.itemView;
            markItemView.setViewBg(imageDownloader, markItems.get(position));
        }
        // One listener serves all rows; the position tag set below tells onClick which row to
        // rebind.
        holder.itemView.setOnClickListener(this);
        // Identity comparison: an item with equal content but a different instance is not
        // highlighted.
        if (markItems.get(position) == selectedItem) {
            holder.itemView.setSelected(true);
            selectedView = holder.itemView;
        } else {
            holder.itemView.setSelected(false);
        }
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return markItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ViewHolder) holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof WaterMarkItemView) {
            WaterMarkItemView markItemView = (WaterMarkItemView) v;
            WaterMarkItem curMarkItem = markItemView.getCurMarkItem();
            // Clicks on the current selection, on a row with no bound item, or with no listener
            // set change nothing.
            if (curMarkItem == selectedItem || curMarkItem == null || markListener == null) {
                return;
            }
            Integer tagPos = (Integer) v.getTag();
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            selectedView = v;
            selectedView.setSelected(true);
            selectedItem = curMarkItem;
            // Rebinding the clicked row runs bindItemView, which sets its selected state and
            // selectedView again from selectedItem.
            notifyItemChanged(tagPos);
            // Called after the state is updated, so getSelectedItem inside the callback already
            // returns the new item.
            markListener.onMarkSelected(curMarkItem);
        }
    }


}
