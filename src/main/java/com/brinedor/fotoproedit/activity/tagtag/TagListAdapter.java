/*
 * Backs a PinnedHeaderListView with a flat list of tag rows, where each TagListItemInfo is either
 * a title row (type 0) or a content row (type 1) that may carry a delete button. The adapter is
 * also the list's scroll listener: it forwards the first visible position to the list, which then
 * asks getPinnedHeaderState and configurePinnedHeader how to draw its floating header. Callers
 * load rows through setListData. Deleting a row removes it from TTagManager's history and from the
 * adapter's own list, then refreshes the list.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmedex.activity.R;

import java.util.ArrayList;

public class TagListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		PinnedHeaderListView.PinnedHeaderAdapter {
	private Context mContext;
	private ArrayList<TagListItemInfo> tagDataList;

	public TagListAdapter(Context con) {
		mContext = con;
		tagDataList = new ArrayList<TagListItemInfo>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// getItem returns null at or past the end, so position must be below getCount for the type
		// checks below.
		final TagListItemInfo item = (TagListItemInfo) getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_tag_list_item, null);

			holder = new ViewHolder();

			holder.titleText = (TextView) convertView
					.findViewById(com.mobi.sdk.R.id.title);

			holder.contentText = (TextView) convertView
					.findViewById(R.id.content);
			holder.deleteButton = (TextView) convertView
					.findViewById(R.id.tag_delete);
			// The holder is stored on the row so recycled views skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each branch sets the visibility of all three views, so a recycled row that last showed
		// the other type is reset; the delete button is hidden again when hasBtnDelete is false.
		if (item.getTpyeId() == 0) {
			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(item.getTitle());
			holder.contentText.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		} else if (item.getTpyeId() == 1) {
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(item.getContent());
			holder.titleText.setVisibility(View.GONE);
			if (item.getHasBtnDelete()) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				// A new listener is bound on every call so a recycled button acts on the item now
				// shown, not the one it was first bound to.
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TTagManager.instance().removeItemFromHistroyArray(
								item);
						// ArrayList.remove matches by equals, which TagListItemInfo leaves as
						// identity, so only this row's instance is removed.
						tagDataList.remove(item);
						notifyDataSetChanged();
					}
				});
			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView titleText;
		TextView contentText;
		TextView deleteButton;
	}

	@Override
	public int getCount() {
		return tagDataList != null ? tagDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (tagDataList != null && position < tagDataList.size()) ? tagDataList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView receives the first visible position, which it uses to update
		// its floating header.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Returns 0 for an empty list or a negative position, 2 when this row's title differs from the
	 * next row's, and 1 otherwise; for titles A, A, B, position 0 gives 1 and position 1 gives 2.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		if (getCount() == 0 || position < 0) {
			return 0;
		}

		if (this.isMove(position)) {
			return 2;
		}

		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// The header shows the title of the given row; a null or empty title leaves the header's
		// previous text in place.
		TagListItemInfo loan = (TagListItemInfo) getItem(position);
		String title = loan.getTitle();
		if (!TextUtils.isEmpty(title)) {
			TextView mHeaderTv = (TextView) header.findViewById(R.id.header);
			mHeaderTv.setText(title);
		}
	}

	private boolean needTitle(int position) {
		if (position == 0) {
			return true;
		}

		if (position < 0) {
			return false;
		}

		TagListItemInfo curLoan = (TagListItemInfo) getItem(position);
		String curTitle = null;
		String previousTitle = null;

		TagListItemInfo previousLoan = (TagListItemInfo) getItem(position - 1);
		if (null != previousLoan && null != curLoan) {
			curTitle = curLoan.getTitle();
			previousTitle = previousLoan.getTitle();
			if (null == previousTitle || null == curTitle) {
				return false;
			}
			return !curTitle.equals(previousTitle);
		}

		return false;
	}

	/**
	 * True only when this row and the next both exist, both titles are non-null, and they differ;
	 * the last row has no next row and so gives false.
	 */
	private boolean isMove(int position) {
		TagListItemInfo curloan = (TagListItemInfo) getItem(position);
		String curTitle = null;
		String nextTitle = null;

		TagListItemInfo nextloan = (TagListItemInfo) getItem(position + 1);
		if (null != curloan && null != nextloan) {
			curTitle = curloan.getTitle();
			nextTitle = nextloan.getTitle();
			if (null == curTitle || null == nextTitle) {
				return false;
			}

			return !curTitle.equals(nextTitle);
		}

		return false;
	}

	public void setListData(ArrayList<TagListItemInfo> listData) {
		// The elements are copied into the adapter's own list, so the caller may change its list
		// afterwards; listData must not be null.
		tagDataList.clear();
		tagDataList.addAll(listData);
		notifyDataSetChanged();
	}

	/**
	 * Typed form of getItem; returns null when position is at or past the end.
	 */
	public TagListItemInfo getListData(int position) {
		return position < tagDataList.size() ? tagDataList.get(position) : null;
	}
}
