/*
 * Shows online filters in an expandable list grouped into four fixed sections, with each group's
 * filters laid out three to a child row. The constructor sets up the section keys and their empty
 * lists, but the adapter is only created and attached on the first global layout pass. After that
 * pass every group is expanded and group clicks are swallowed. handleData sorts a fresh list of
 * filters into the section lists by group and refreshes the adapter. The cell listener set here
 * goes to the action bar's back button and to each child row, which passes it to its cells.
 */
package com.brinedor.fotoproedit.activity.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import com.brinedor.fotoproedit.view.ui.ProEidtMainActionBarView;
import com.obrora.activity.library.view.LibraryExpandableGroupView;
import com.calmedex.ResourceOnlineLibrary.filter.TCommonFilterInfo;
import com.calmedex.ResourceOnlineLibrary.filter.TFilterGroup;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.ChosungMatcher;
import unnamed.ImageWorker;

public class FilterManageOnlineView extends FrameLayout {
	private String TAG = "FilterManageOnlineView";
	Context mContext;
	ProEidtMainActionBarView topView;
	private ExpandableListView listView;
	public SectionAdapter adapter;
	ImageWorker imageWorker;
	/**
	 * Shared with every child row in getChildView and called by the action bar's back button; may
	 * be null, in which case back clicks do nothing.
	 */
	TFilterViewCell.OnFilterCellListener lisener;

	boolean mIsEdit;

	/**
	 * Fixed order of group keys, where the index in this list is the group position; each key must
	 * also be a key of sectionInfos.
	 */
	List<String> mSections = new ArrayList<String>();
	/**
	 * Per-section filter lists keyed by the same strings as mSections; the lists are created once,
	 * then cleared and refilled in place by configData.
	 */
	private LinkedHashMap<String, ArrayList<TCommonFilterInfo>> sectionInfos = new LinkedHashMap<String, ArrayList<TCommonFilterInfo>>();

	public void setFilterCellLisener(
			TFilterViewCell.OnFilterCellListener lisener) {
		this.lisener = lisener;
	}

	public FilterManageOnlineView(Context context) {
		super(context);
		initView(context);
	}

	public FilterManageOnlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FilterManageOnlineView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_filter_online, this, true);

		topView = (ProEidtMainActionBarView) findViewById(R.id.proEidtMainActionBarView);
		topView.setActionBarTitle(CalmedexApplication.context.getResources().getString(
				R.string.filter));
		topView.hideShareButton();
		// Returning false leaves touches on the action bar unconsumed, so they continue through
		// normal dispatch.
		topView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		topView.setOnActionBarItemListener(new ProEidtMainActionBarView.OnActionBarItemListener() {
			@Override
			public void onFirstItemClicked() {

			}

			@Override
			public void onBackClicked() {
				if (lisener != null) {
					lisener.onBackClicked();
				}
			}
		});

		listView = (ExpandableListView) findViewById(R.id.listview);

		// Adapter setup waits for the first layout pass, and until it runs adapter is null, so
		// handleData and refreshView must not be called before the list has been laid out.
		ViewTreeObserver observer = listView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed straight away so the adapter is created and the groups expanded only
				// once, not on every later layout.
				listView.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);

				adapter = new SectionAdapter();
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				listView.setGroupIndicator(null);
				// 需要展开全部member
				int count = listView.getCount();
				// The count is taken right after setting the adapter, while all groups are still
				// collapsed, so it is the number of group rows; expanding inside the loop does not
				// change the bound.
				for (int i = 0; i < count; i++) {
					listView.expandGroup(i);
				}

				// groupOnClick
				listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					// Returning true consumes group clicks, so the expanded groups cannot be
					// collapsed by tapping a header.
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;

					}
				});

			}
		});

		// Both must run so every key in mSections has a list in sectionInfos; getChildrenCount,
		// getChildView and configData look the lists up by those keys without null checks.
		initSections();

		initSectionInfos();
	}

	private void initSections() {
		mSections.add("kLOMO");
		mSections.add("kBEAUTY");
		mSections.add("kART");
		mSections.add("kSTYLE");
	}

	private void initSectionInfos() {
		ArrayList<TCommonFilterInfo> arrKLomo = new ArrayList<TCommonFilterInfo>();
		sectionInfos.put("kLOMO", arrKLomo);

		ArrayList<TCommonFilterInfo> arrKBeauty = new ArrayList<TCommonFilterInfo>();
		sectionInfos.put("kBEAUTY", arrKBeauty);

		ArrayList<TCommonFilterInfo> arrKArt = new ArrayList<TCommonFilterInfo>();
		sectionInfos.put("kART", arrKArt);

		ArrayList<TCommonFilterInfo> arrKStyle = new ArrayList<TCommonFilterInfo>();
		sectionInfos.put("kSTYLE", arrKStyle);
	}

	public void setImageWorker(ImageWorker worker) {
		imageWorker = worker;
	}

	/**
	 * Replaces all section contents with onlineItems and refreshes the list; this needs the
	 * adapter to exist, so call it only after the first layout.
	 */
	public void handleData(List<TCommonFilterInfo> onlineItems) {

		configData(onlineItems);
		adapter.notifyDataSetChanged();
	}

	public void refreshView() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clears every section list before sorting, so repeated calls don't pile up filters from
	 * earlier data.
	 */
	private void configData(List<TCommonFilterInfo> onlineItems) {
		for (int i = 0; i < mSections.size(); i++) {
			sectionInfos.get(mSections.get(i)).clear();
		}

		for (int i = 0; i < onlineItems.size(); i++) {
			TCommonFilterInfo item = onlineItems.get(i);
			// The group's toString must match one of the section keys, and item.group must not be
			// null or this throws; items whose group is none of the four known values are skipped.
			ArrayList<TCommonFilterInfo> arrInfo = sectionInfos.get(item.group
					.toString());

			if (item.group == TFilterGroup.kLOMO) {
				arrInfo.add(item);
			} else if (item.group == TFilterGroup.kBEAUTY) {
				arrInfo.add(item);
			} else if (item.group == TFilterGroup.kART) {
				arrInfo.add(item);
			} else if (item.group == TFilterGroup.kSTYLE) {
				arrInfo.add(item);
			}

		}
	}

	/**
	 * Treats mSections as groups and sectionInfos as child rows, where each child row stands for
	 * up to three consecutive filters of its section.
	 */
	public class SectionAdapter extends BaseExpandableListAdapter implements
			SectionIndexer {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Positions past the section list report no rows.
			if (groupPosition < mSections.size()) {

				String gp = mSections.get(groupPosition);

				ArrayList<TCommonFilterInfo> arr = sectionInfos.get(gp);

				// Rounds the filter count up to whole rows of three: 7 filters give 7 / 3 = 2, and
				// since 2 * 3 = 6 is below 7, one more row makes 3.
				int nSize = arr.size() / 3;

				if (nSize * 3 < arr.size()) {
					nSize += 1;
				}
				return nSize;
			} else {
				return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (groupPosition < mSections.size()) {
				return mSections.get(groupPosition);
			} else {
				return null;
			}

		}

		@Override
		public int getGroupCount() {
			return mSections.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (groupPosition >= mSections.size()) {
				return null;
			}
			{
				if (convertView == null) {
					convertView = new LibraryExpandableGroupView(mContext);
				}

				mIsEdit = false;

				String num = mSections.get(groupPosition);
				ArrayList<TCommonFilterInfo> arr = sectionInfos.get(num);

				// Header images follow the fixed order of mSections, positions 0 to 3.
				if (groupPosition == 0) {

					((LibraryExpandableGroupView) convertView)
							.handleImageData(R.drawable.gr_filter_classic);
				} else if (groupPosition == 1) {
					((LibraryExpandableGroupView) convertView)
							.handleImageData(R.drawable.gr_filter_beauty);
				} else if (groupPosition == 2) {
					((LibraryExpandableGroupView) convertView)
							.handleImageData(R.drawable.gr_filter_artistic);
				} else if (groupPosition == 3) {
					((LibraryExpandableGroupView) convertView)
							.handleImageData(R.drawable.gr_filter_elegance);
				}

				// The expanded-state display is applied only when the section has filters; empty
				// sections keep only their image.
				if (arr != null && arr.size() > 0) {
					((LibraryExpandableGroupView) convertView)
							.handleDataWithState(isExpanded);
				}
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Object[] getSections() {
			String[] res = new String[mSections.size()];
			for (int i = 0; i < mSections.size(); i++) {
				res[i] = mSections.get(i);
			}
			return res;
		}

		@Override
		public int getPositionForSection(int section) {

			// Scans from the requested section back toward 0 and returns the first group whose
			// name's first character matches that section name by ChosungMatcher; falls back to
			// group 0.
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getGroupCount(); j++) {
					if (ChosungMatcher.matchChosung(
							String.valueOf(((String) getGroup(j)).charAt(0)),
							String.valueOf(mSections.get(i)))) {
						return j;
					}
				}
			}

			return 0;

		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position maps to section 0.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (groupPosition >= mSections.size()) {
				return null;
			}
			{
				// The list recycles rows, so the view is built once and its three cells are
				// refilled on every call below.
				if (convertView == null) {
					convertView = (View) new LibraryFilterExpandableChildView(
							mContext, imageWorker);
				}

				// Filled with this row's filters, up to three, and handed to the row after the
				// cell listener; the listener must come first because handleDataInfos passes it to
				// each filled cell.
				List<TCommonFilterInfo> arrTemp = new ArrayList<TCommonFilterInfo>();

				String num = mSections.get(groupPosition);

				ArrayList<TCommonFilterInfo> arrnum = sectionInfos.get(num);

				if (groupPosition < mSections.size()) {

					// Child row r covers filters 3r to 3r+2; with 7 filters, row 2 starts at index
					// 6 and holds just that one filter.
					int nPos = childPosition * 3;
					// A row index beyond the data yields no view.
					if (nPos >= arrnum.size()) {
						return null;
					}

					arrTemp.add(arrnum.get(nPos));

					if (nPos + 1 < arrnum.size()) {

						arrTemp.add(arrnum.get(nPos + 1));

						if (nPos + 2 < arrnum.size()) {
							arrTemp.add(arrnum.get(nPos + 2));
						}

					}
				}
				((LibraryFilterExpandableChildView) convertView)
						.setItemClickListener(lisener);
				((LibraryFilterExpandableChildView) convertView)
						.handleDataInfos(arrTemp);
			}
			return convertView;
		}
	}
}
