/*
 * Lays out one row of up to three image cells for an online resource library, sizing each cell
 * from the screen width and the resource type. SetDataItem takes a CellItem and a type, sizes the
 * row to its tallest cell, and fills, sizes and shows or hides each slot. It loads each image
 * through the shared ImageWorker. Each slot's button calls ComposeInfoRemover with the item at
 * that slot's index and then notifies the OnItemClickListener. Those handlers read mCellItem and
 * mOnlineResType, so SetDataItem must have run before any button is pressed.
 */
package com.obrora.activity.library.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.compose.ObroRaType;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.activity.R;
import com.calmedex.model.res.TResInfo;

import java.util.List;

import unnamed.CellItem;
import unnamed.ComposeInfoRemover;
import unnamed.DensityUtil;
import unnamed.DensityUtil;
import unnamed.ImageWorker;

public class LibraryAllExpandableChildView extends FrameLayout {
	/**
	 * Callback fired after a slot's button has passed its item to ComposeInfoRemover; receives
	 * that item and the row's current resource type.
	 */
	public interface OnItemClickListener{
		public void onItemClick(TResInfo info,EOnlineResType type);
	}
	
    FrameLayout cellLayout;
    ListView lineView;
    FrameLayout ly1;
    FrameLayout ly2;
    FrameLayout ly3;
    
    ImageView cellView1;
    ImageView cellView2;
    ImageView cellView3;
    
    Button cell_view1_btn;
    Button cell_view2_btn;
    Button cell_view3_btn;
    
    EOnlineResType mOnlineResType;
    Context mContext;
    ImageWorker mImageWorker;
    private CellItem mCellItem;
    private OnItemClickListener listener;
    
    
	public void setItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public LibraryAllExpandableChildView(Context context,ImageWorker mImageWorker) {
		super(context);
		mContext = context;
		this.mImageWorker = mImageWorker;
		mIsEdit = false;
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(                     
                Context.LAYOUT_INFLATER_SERVICE);        
		layoutInflater.inflate(R.layout.sectionlist_expand_child, this, true);   
		
		
		cellLayout = (FrameLayout)findViewById(R.id.cellLayout);
		lineView = (ListView)findViewById(R.id.line);
		ly1 = (FrameLayout)findViewById(R.id.cellitem_1);
		ly2 = (FrameLayout)findViewById(R.id.cellitem_2);
		ly3 = (FrameLayout)findViewById(R.id.cellitem_3);
		
		cellView1 =(ImageView)findViewById(R.id.cell_view1);
		cellView2 =(ImageView)findViewById(R.id.cell_view2);
		cellView3 =(ImageView)findViewById(R.id.cell_view3);
		
		cell_view1_btn=(Button)findViewById(R.id.cell_view1_btn);
		cell_view2_btn=(Button)findViewById(R.id.cell_view2_btn);
		cell_view3_btn=(Button)findViewById(R.id.cell_view3_btn);
		
		// Each button is bound to a fixed index (0, 1, 2) and does nothing when the current item
		// list is null or too short to hold that index.
		cell_view1_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCellItem.items!=null && mCellItem.items.size()>=1){
					TResInfo info=mCellItem.items.get(0);
					deleteComposeInfo(info, mOnlineResType);
					if(listener!=null){
						listener.onItemClick(info, mOnlineResType);
					}
				}
			}
		});
		cell_view2_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCellItem.items!=null && mCellItem.items.size()>=2){
					TResInfo info=mCellItem.items.get(1);
					deleteComposeInfo(info, mOnlineResType);
					if(listener!=null){
						listener.onItemClick(info, mOnlineResType);
					}
				}
			}
		});
		cell_view3_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				if(mCellItem.items!=null && mCellItem.items.size()>=3){
					TResInfo info=mCellItem.items.get(2);
					deleteComposeInfo(info, mOnlineResType);
					if(listener!=null){
						listener.onItemClick(info, mOnlineResType);
					}
				}	
			}
		});
	}
	
	
	public void hideLine(){
		// INVISIBLE rather than GONE, so the line keeps its space and the row height does not
		// change.
		lineView.setVisibility(View.INVISIBLE);
	}
	public void showLine(){
		lineView.setVisibility(View.VISIBLE);
	}
	
	
	@SuppressWarnings("unused")
	private void deleteComposeInfo(TResInfo info,EOnlineResType type){
		ComposeInfoRemover.remove(info, mOnlineResType);
	}

	
	/**
	 * bool true hides the slot and leaves its params unapplied; false shows it and places it left
	 * to right. The slot's height is the cell height plus 34dp, and its image gets the cell height
	 * alone. Slot n sits at spacing*n + width*(n-1): with a width of 333 and spacing of 20, ly2
	 * starts at 373 and ly3 at 726.
	 */
	private void resetLayout(FrameLayout ll,boolean bool,TResInfo info){
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		lp.width = getCellWidth(mOnlineResType);
		lp.height = getCellHeight(mOnlineResType,info)+DensityUtil.dip2px(mContext, 34);
		Log.i("debug test", "width "+lp.width+",height "+lp.height);
		if(bool){
			ll.setVisibility(INVISIBLE);
		}else{
			ll.setVisibility(VISIBLE);
			if(ll==ly1){
				lp.leftMargin = DensityUtil.getSpacing();
				ll.setLayoutParams(lp);
				ViewGroup.LayoutParams cellViewLayout = cellView1.getLayoutParams();
				Log.i("debug test-ly1", "width "+lp.width+",height "+lp.height);
				cellViewLayout.width = lp.width;
				cellViewLayout.height = lp.height-DensityUtil.dip2px(mContext, 34);
				cellView1.setLayoutParams(cellViewLayout);
			}else if(ll == ly2){
				lp.leftMargin = DensityUtil.getSpacing()*2+lp.width;
				ll.setLayoutParams(lp);
				ViewGroup.LayoutParams cellViewLayout = cellView2.getLayoutParams();
				Log.i("debug test-ly2", "width "+lp.width+",height "+lp.height);
				cellViewLayout.width = lp.width;
				cellViewLayout.height = lp.height-DensityUtil.dip2px(mContext, 34);
				cellView2.setLayoutParams(cellViewLayout);
			}else if(ll == ly3){
				lp.leftMargin = DensityUtil.getSpacing()*3+lp.width*2;
				ll.setLayoutParams(lp);
				ViewGroup.LayoutParams cellViewLayout = cellView3.getLayoutParams();
				cellViewLayout.width = lp.width;
				cellViewLayout.height = lp.height-DensityUtil.dip2px(mContext, 34);
				cellView3.setLayoutParams(cellViewLayout);
			}
		}
	}
	
	boolean mIsEdit = false;
	public void setEditMode(boolean bool){
		mIsEdit = bool;
		
	}
	
	/**
	 * ZIMU rows hold two cells and every other type holds three; this count drives both the width
	 * division and the row layout.
	 */
	public int getMaxCellCount(EOnlineResType mType){
		switch (mType) {
		case ZIMU:{
			return 2;
		}
		default:{
			return 3;
		}
		}
	}
	
	/**
	 * Splits the screen width into maxCount cells with maxCount+1 equal gaps. For example, 1080px
	 * with spacing 20 and three cells gives (1080-80)/3 = 333, and the two-cell ZIMU case gives
	 * (1080-60)/2 = 510.
	 */
	public int getCellWidth(EOnlineResType mType){
		int space = DensityUtil.getSpacing();   
		int maxCount = getMaxCellCount(mType);
		return (int)(mContext.getResources().getDisplayMetrics().widthPixels - (space*(maxCount+1)))/maxCount;

	}
	
	/**
	 * ZIMU cells are 3:4 (510 gives 382), MAG_MASK_INFO cells take their height from the item's
	 * shape, and all other types are square. For MAG_MASK_INFO, a null info gives 0 through the
	 * null check below.
	 */
	public int getCellHeight(EOnlineResType mType,TResInfo info){
		int width = getCellWidth(mType);
		switch (mType) {
		case ZIMU:{
			return (int) (getCellWidth(mType)*0.75);
		}
		case MAG_MASK_INFO:{
			 return getMagResViewHeight((TPhotoComposeInfo)info);
		}
		default:{
			return width;
		}
		}
	}
	
	/**
	 * The height follows only magType against the cell width: landscape is 2/3 of the width (333
	 * gives 222), square equals it, and any other type is treated as portrait at 3/2 (333 gives
	 * 499).
	 */
	public int getMagResViewHeight(TPhotoComposeInfo composeInfo){
		if (composeInfo == null) {
			return 0;
		}
		int w = getCellWidth(EOnlineResType.MAG_MASK_INFO);
		int h = 0;
		//横版
		if (composeInfo.magType() == ObroRaType.LANDSCAPE_LIB_SIZE_TYPE) {
			h = (int)(w * (2.0f / 3.0f));
		} else if (composeInfo.magType() == ObroRaType.SQ_LIB_SIZE_TYPE) {
			h = w;
		} else { 	//竖版
			h = (int)(w * (3.0f / 2.0f));
		}
		return h;
	}
	
	/**
	 * Every list entry is cast to TPhotoComposeInfo. The entry with the largest height field is
	 * chosen, and ties keep the first one. Its view height is then recomputed from its magType,
	 * not from that field. If no entry has a height above 0, the result is 0.
	 */
	public int getMagMaxHeightByinfos(List<TResInfo> list){
		if(list==null || list.size() == 0)
			return 0;
		
		TPhotoComposeInfo maxHeightInfo = null;
		float max = 0;
		for(int i=0;i<list.size();i++){
			TPhotoComposeInfo info = (TPhotoComposeInfo)list.get(i);
			if(info.height>max){
				max = info.height;
				maxHeightInfo = info;
			}
		}
		if(maxHeightInfo!=null){
			return getMagResViewHeight(maxHeightInfo);
		}
		return 0;
	}
	
	/**
	 * MAG_MASK_INFO rows size to their tallest item, so mCellItem must already be set. Other types
	 * ignore the info and use the fixed cell height.
	 */
	public int getMaxCellHeight(EOnlineResType mType){
		if(mType == EOnlineResType.MAG_MASK_INFO){
			return  getMagMaxHeightByinfos(mCellItem.items);
		}
		return getCellHeight(mType,null);
	}
	
	/**
	 * Passing the same CellItem instance again returns at once, with no relayout or image reload.
	 * If items is null, the item is stored but the type and layout are left as they were.
	 */
	public void SetDataItem(CellItem cellItem,EOnlineResType type){
		if(cellItem == null || cellItem == mCellItem){
			return;
		}
		mCellItem = cellItem;
		if(mCellItem.items==null)
			return;
		mOnlineResType = type;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)cellLayout.getLayoutParams();
	 	// The row height is the tallest cell plus the 34dp below each image, plus one spacing.
	 	lp.height =getMaxCellHeight(mOnlineResType)+DensityUtil.dip2px(mContext, 34)+DensityUtil.getSpacing();
		cellLayout.setLayoutParams(lp);
		
		// Unused slots are hidden first, with a null info, then the filled slots are sized, tagged
		// with their item and loaded. A list size outside 1 to 3 leaves every slot as it was.
		switch (mCellItem.items.size()) {
		case 1:{
			resetLayout(ly2,true,null);
			resetLayout(ly3,true,null);
			
			cellView1.setVisibility(VISIBLE);
			cell_view1_btn.setVisibility(VISIBLE);
			TResInfo info1 = mCellItem.items.get(0);
			resetLayout(ly1,false,info1);
			cellView1.setTag(info1);
			cellView3.setVisibility(INVISIBLE);
			cellView2.setVisibility(INVISIBLE);
			cell_view3_btn.setVisibility(INVISIBLE);
			cell_view2_btn.setVisibility(INVISIBLE);
			if(mImageWorker!=null)
				mImageWorker.loadImage(info1, cellView1);	
		}
			break;
			
		case 2:{
			resetLayout(ly3,true,null);
			
			cellView1.setVisibility(VISIBLE);
			cell_view1_btn.setVisibility(VISIBLE);
			TResInfo info1 = mCellItem.items.get(0);
			resetLayout(ly1,false,info1);
			cellView1.setTag(info1);	
			if(mImageWorker!=null)
				mImageWorker.loadImage(info1, cellView1);
			
			
			cellView2.setVisibility(VISIBLE);
			cell_view2_btn.setVisibility(VISIBLE);
			TResInfo info2 = mCellItem.items.get(1);
			resetLayout(ly2,false,info2);
			cellView2.setTag(info2);
			
			cellView3.setVisibility(INVISIBLE);
			cell_view3_btn.setVisibility(INVISIBLE);
			if(mImageWorker!=null)
				mImageWorker.loadImage(info2, cellView2);	
		}
				
			break;
		case 3:{
			
				
				cellView1.setVisibility(VISIBLE);
				cell_view1_btn.setVisibility(VISIBLE);
				TResInfo info1 = mCellItem.items.get(0);
				resetLayout(ly1,false,info1);
				cellView1.setTag(info1);
				if(mImageWorker!=null)
					mImageWorker.loadImage(info1, cellView1);
				
				cellView2.setVisibility(VISIBLE);
				cell_view2_btn.setVisibility(VISIBLE);
				TResInfo info2 = mCellItem.items.get(1);
				resetLayout(ly2,false,info2);
				cellView2.setTag(info2);
				if(mImageWorker!=null)
					mImageWorker.loadImage(info2, cellView2);
				
				cellView3.setVisibility(VISIBLE);
				cell_view3_btn.setVisibility(VISIBLE);
				TResInfo info3 = mCellItem.items.get(2);
				resetLayout(ly3,false,info3);
				cellView3.setTag(info3);
				if(mImageWorker!=null)
					mImageWorker.loadImage(info3, cellView3);
			}
				
			break;
		default:
			
			break;
		}
	}
	
	
}
