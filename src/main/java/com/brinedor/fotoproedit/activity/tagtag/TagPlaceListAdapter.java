/*
 * Feeds a list of place rows in which each row layout holds a history container and a location
 * container, and the item's typeId chooses which one is visible. The adapter keeps a reference to
 * the list passed to setDataList, so removals made by the delete button also change the caller's
 * list. History rows can be deleted; location rows only show a name and an address.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

import java.util.ArrayList;

public class TagPlaceListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<TagPlaceItemInfo> placeListIteminfos = new ArrayList<TagPlaceItemInfo>();

	public TagPlaceListAdapter(Context cContext) {
		mContext = cContext;
	}

	public void setDataList(ArrayList<TagPlaceItemInfo> array) {
		// The list is kept as given, not copied; getCount treats null as empty.
		placeListIteminfos = array;
		notifyDataSetChanged();
	}
    public TagPlaceItemInfo getDataItem(int position){
    	return (position-1) < placeListIteminfos.size() ? placeListIteminfos.get(position-1) : null;
    }
	@Override
	public int getCount() {
		return placeListIteminfos != null ? placeListIteminfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when position is at or past the end.
		return (placeListIteminfos != null && placeListIteminfos.size() > position) ? placeListIteminfos
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TagPlaceItemInfo item = placeListIteminfos.get(position);
		// A null element skips all binding.
		if (item != null) {
			PlaceViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_tag_place_list_item, null);
				holder = new PlaceViewHolder();
				holder.historyContainer = (FrameLayout) convertView
						.findViewById(R.id.container_history_item);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.txt_place_content);
				holder.deleteButton = (TextView) convertView
						.findViewById(R.id.txt_place_delete);
				holder.locationContainer = (LinearLayout) convertView
						.findViewById(R.id.container_location_item);
				holder.shopNameText = (TextView) convertView
						.findViewById(R.id.shop_name);
				holder.shopLocationText = (TextView) convertView
						.findViewById(R.id.shop_location);
				convertView.setTag(holder);
			} else {
				holder = (PlaceViewHolder) convertView.getTag();
			}

			// Each branch sets the visibility of both containers, so a recycled row that last
			// showed the other type is reset.
			if (item.getTypeId() == 1) {
				holder.historyContainer.setVisibility(View.VISIBLE);
				holder.locationContainer.setVisibility(View.GONE);
				holder.titleText.setText(item.getInputHisContent());
				// Bound again on every call so a recycled button deletes the item it now shows.
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// TagPlaceItemInfo does not override equals, so this removes this exact
						// instance, from the saved place history too.
						TTagManager.instance().removeItemFromPlaceHistroyArray(item);
						placeListIteminfos.remove(item);
						// Refreshes the list so the removed row disappears and the rows after it
						// move up one position.
						notifyDataSetChanged();
					}
				});
			} else if (item.getTypeId() == 0) {
				holder.historyContainer.setVisibility(View.GONE);
				holder.locationContainer.setVisibility(View.VISIBLE);
				holder.shopNameText.setText(item.getBasicTitle());
				holder.shopLocationText.setText(item.getDetailLocation());
			}
		}
		return convertView;
	}

	class PlaceViewHolder {
		FrameLayout historyContainer;
		TextView titleText;
		TextView deleteButton;
		LinearLayout locationContainer;
		TextView shopNameText;
		TextView shopLocationText;
	}
}
