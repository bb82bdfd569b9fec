/*
 * Builds and manages a horizontal strip of sticker icon cells inside a single LinearLayout child.
 * Each createScrollView overload clears the strip, optionally adds a no-sticker entry and an ad
 * entry, then appends the given stickers, preselecting any whose resId equals the requested id.
 * createScrollViewForSwipeFace instead builds a gallery entry followed by swipe-face cells. A
 * cell's click handler either starts its download, forwards a gallery or ad tap, or moves the
 * single selection held in mCurSelItem and reports it to the listener. updateScrollViewByResId
 * pushes a finished or failed download back into the matching cells, and curSelectedId carries the
 * user's choice across rebuilds.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;

import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.PermissionManager;
import unnamed.StickerGroupInfo;

/**
 * 
 * VideoStickerIconScrollView ,视频贴纸图标的横向滚动列表
 * 
 */
public class VideoStickerIconScrollView extends HorizontalScrollView {

    /**
     * Replaced on each rebuild. While it is null, taps still start downloads, but the only
     * selection that happens is preselection during a build.
     */
    private VideoStickerIconItemView.OnItemSelectListener mlistener;
    private LinearLayout mLayout;
    /**
     * The cell currently shown as selected; a tap on it again is ignored.
     */
    private View mCurSelItem;
    private ImageLoader mImageLoader;

    /**
     * Last resId chosen by a tap on anything other than the ad entry. Overloads without a selectId
     * reuse it, so a rebuild keeps the user's choice. It starts at 0, which matches the no-sticker
     * entry.
     */
    private int curSelectedId = 0;
    /**
     * While true, all taps are ignored after the same-cell check.
     */
    private boolean mIsSetting = false;

    public void setIsSetting(boolean isSetting) {
        mIsSetting = isSetting;
    }

    public VideoStickerIconScrollView(Context context) {
        super(context);
        init();
    }


    public VideoStickerIconScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A HorizontalScrollView takes a single child, so all cells go into this one horizontal
     * layout.
     */
    private void init() {
        mLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(params);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);

        setScrollbarFadingEnabled(true);
        setHorizontalScrollBarEnabled(false);

        addView(mLayout);
        setSmoothScrollingEnabled(true);

        mImageLoader = new ImageLoader(getContext());
    }

    //createscrollview,参数设定
    public void createScrollView(ArrayList<VideoStickerInfo> items, boolean isAddNone,
            VideoStickerIconItemView.OnItemSelectListener listener) {

        // A null or empty list leaves the current strip untouched instead of clearing it.
        if (items != null && items.size() > 0) {
            createScrollView(items, isAddNone, curSelectedId, listener);
        }
    }

    //createscrollview,传递实参
    public void createScrollView(ArrayList<VideoStickerInfo> items, boolean isAddNone,
            int selectId, VideoStickerIconItemView.OnItemSelectListener listener) {

        // Has no empty check of its own: an empty list clears the strip and leaves only the
        // optional entries.
        createScrollView(items, isAddNone, false, selectId, listener);
    }

  //createscrollview,参数设定
    public void createScrollView(ArrayList<VideoStickerInfo> items, boolean isAddNone,
            boolean isAddSwipeFace, VideoStickerIconItemView.OnItemSelectListener listener) {

        if (items != null && items.size() > 0) {
            createScrollView(items, isAddNone, isAddSwipeFace, curSelectedId, listener);
        }
    }

    //createscrollview,传递实参
    public void createScrollView(ArrayList<VideoStickerInfo> items, boolean isAddNone,
            int selectId, boolean isAddSwipeFace, VideoStickerIconItemView.OnItemSelectListener listener) {

        // Same as the other five-argument form with the id and swipe-face flag in a different
        // order; a null or empty list leaves the strip untouched.
        if (items != null && items.size() > 0) {
            createScrollView(items, isAddNone, isAddSwipeFace, selectId, listener);
        }
    }
    
    //createscrollview,的函数的 具体实现
    public void createScrollView(ArrayList<VideoStickerInfo> items, boolean isAddNone,
            boolean isAddSwipeFace, int selectId, VideoStickerIconItemView.OnItemSelectListener listener) {


        // Clearing first makes each call a full rebuild rather than an append.
        if (mLayout.getChildCount() > 0)
            mLayout.removeAllViews();

        mlistener = listener;
        //如果带有无贴纸选项
        if (isAddNone) {
            // The no-sticker entry uses resId 0, so it is preselected when selectId is 0, which is
            // curSelectedId's starting value. Its icon is a bundled asset.
            VideoStickerInfo tempInfo1 = new VideoStickerInfo();
            tempInfo1.curinfostate = VideoStickerInfo.INFOSTATE.NONESTATE;
            tempInfo1.resId = 0;
            tempInfo1.needLoad = false;
            tempInfo1.icon = "assets/videosticker/btn_stickerbg_none.png";
            addItem(tempInfo1, selectId == 0 ? true : false);
        }
       
        // 如果需要换脸类型
        final StickerGroupInfo group_swipeface = PermissionManager.getInstance().getCurrentGroup();
        // The ad entry is added only if requested, if the current permission group has no sticker
        // list, and if a particular app package is not installed. It uses resId -1 and is always
        // added unselected.
        if (isAddSwipeFace && (group_swipeface == null || group_swipeface.stickerList == null)
                && !DensityUtil.isAppInstalled(getContext(), "snapchat.msqrd.instagram.face.swap.video.camera.stickers")) {
            VideoStickerInfo tempInfo2 = new VideoStickerInfo();
            tempInfo2.resId = -1;
            tempInfo2.icon = "assets/videosticker/videosticker_gallery_swipeface.png";
            tempInfo2.needLoad = false;
            tempInfo2.schemeUrl = "com.food.cam.photoeditor";
            tempInfo2.dlUrl = "";
            tempInfo2.curinfostate = VideoStickerInfo.INFOSTATE.ADSTATE;
            addItem(tempInfo2, false);
        }

        // The listener is assigned before any item is added, so every preselected item notifies it.
        for (int iLoop = 0; iLoop < items.size(); iLoop++) {
            VideoStickerInfo resInfoItem = items.get(iLoop);

            // Each item matching selectId is added selected and notifies the listener during the
            // build. If several items share that id, each is marked and the last becomes
            // mCurSelItem.
            if (selectId == resInfoItem.resId) {
                addItem(resInfoItem, true);
            } else {
                addItem(resInfoItem, false);
            }

        }
    }

    //createScrollviewforSwipeFace
    public void createScrollViewForSwipeFace(ArrayList<VideoStickerSwipeFaceInfo> items,
            VideoStickerIconItemView.OnItemSelectListener listener) {

        // Swipe-face mode: the gallery entry always comes first, and all cells are added
        // unselected, so the listener hears nothing during the build.
        mlistener = listener;
        mLayout.removeAllViews();

        VideoStickerSwipeFaceInfo tempInfo = new VideoStickerSwipeFaceInfo();
        tempInfo.mCurInfoUse = VideoStickerSwipeFaceInfo.INFO_USE.GALLERY;
        tempInfo.needLoad = false;
        tempInfo.icon = "assets/videosticker/videosticker_gallery_swipeface.png";
        addItem(tempInfo, false);

        for (int iLoop = 0; iLoop < items.size(); iLoop++) {
            VideoStickerSwipeFaceInfo type = items.get(iLoop);
            addItem(type, false);
        }
    }

    //添加条目到滚动列表，并设定点击事件
    private void addItem(TResInfo info, boolean selected) {
        // The cell binds its record first; the icon for sticker records is set further down.
        final VideoStickerIconItemView itemWidget = new VideoStickerIconItemView(getContext(), null);
        itemWidget.setVideoStickerInfo(info);
        itemWidget.setClickable(true);
        itemWidget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order. A tap on the selected cell, or any tap while mIsSetting is
                // true, does nothing. A gallery entry only notifies the listener. A sticker still
                // needing download starts it and returns, so it is selected only when tapped again
                // after the download finishes.
                if (v instanceof VideoStickerIconItemView) {
                    if (mCurSelItem == v) {
                        return;
                    }
                    
                    if (mIsSetting) {
                        return;
                    }

 

                    TResInfo itemInfo = ((VideoStickerIconItemView)v).getCurstickerinfo();

                    // Swipe-face records other than the gallery entry fall through to ordinary
                    // selection below.
                    if (itemInfo instanceof VideoStickerSwipeFaceInfo) {
                            if (((VideoStickerSwipeFaceInfo)itemInfo).mCurInfoUse == VideoStickerSwipeFaceInfo.INFO_USE.GALLERY) {
                            if (mlistener != null) {
                                mlistener.onItemSelected(itemInfo);
                            }
                            return;
                        }

                    } else if (itemInfo instanceof VideoStickerInfo) {
                        //如果需要下载
                        if (((VideoStickerInfo)itemInfo).needLoad) {

                            ((VideoStickerIconItemView)v).startDownloadStickerInfo();
                            return;
                        }
                    }

                    if (mlistener != null) {

                        // The ad entry (resId -1) does not itself become selected, so it is not
                        // recorded.
                        if (!(itemInfo instanceof VideoStickerInfo)
                                || ((VideoStickerInfo)itemInfo).curinfostate != VideoStickerInfo.INFOSTATE.ADSTATE) {
                            curSelectedId = itemInfo.resId;
                        }

                        // The no-sticker entry takes the selection like any item but is reported
                        // as null. The ad entry is reported without changing the selection, so the
                        // previous highlight stays.
                        if (itemInfo instanceof VideoStickerInfo) {
                       //选择不带贴纸、
                            if (((VideoStickerInfo)itemInfo).curinfostate == VideoStickerInfo.INFOSTATE.NONESTATE) {

                                if (mCurSelItem != null) {
                                    mCurSelItem.setSelected(false);
                                }
                                mCurSelItem = v;
                                mCurSelItem.setSelected(true);
                                mlistener.onItemSelected(null);
                                return;
                            } 
                            else if(((VideoStickerInfo)itemInfo).curinfostate == VideoStickerInfo.INFOSTATE.ADSTATE){
                                mlistener.onItemSelected(itemInfo);
                                return;
                            }
                        }


                        // Ordinary path. Example: tapping resId 12 while resId 5 is selected sets
                        // curSelectedId to 12, deselects cell 5, highlights this cell and reports
                        // record 12.
                        if (mCurSelItem != null) {
                            mCurSelItem.setSelected(false);
                        }
                        mCurSelItem = v;
                        mCurSelItem.setSelected(true);
                        mlistener.onItemSelected(itemInfo);
                    }
                }
            }
        });

        // A sticker still needing download fetches its icon through the image loader, whose
        // callback writes into the captured cell. Other stickers decode synchronously with
        // getIconImage. Any exception is logged and the cell is left without an icon. Swipe-face
        // icons were already set when the record was bound.
        try {
            if (info!=null) {
                //判断info的instance
                 if(info instanceof VideoStickerInfo){
                     //如果是需要下载的
                    if (((VideoStickerInfo)info).needLoad) {
                        mImageLoader.loadImage(info.icon, new ImageLoader.OnImageLoadedListener() {

                            @Override
                            public void onImageLoaded(Bitmap bitmap, String imagePath) {

                                itemWidget.getImageview().setImageBitmap(bitmap);
                            }
                        });
                    } else {
                        VideoStickerInfo tempInfo1 = (VideoStickerInfo)info;
                        Bitmap tempBmp = tempInfo1.getIconImage();
                        itemWidget.getImageview().setImageBitmap(tempBmp);
                    }
                 }
                    

            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
     //设定选中状态
        itemWidget.setSelected(selected);
         //选中的条目，将其info交给onItemSelected代理
        if (selected) {
            // A preselected cell becomes mCurSelItem and is reported at once, with null for the
            // no-sticker entry, as a tap would report it. The cell is added to the layout only
            // after this call.
            mCurSelItem = itemWidget;
            //如果代理不是空的，默认去调用
            if (mlistener != null) {
                if (info instanceof VideoStickerInfo
                        && ((VideoStickerInfo)info).curinfostate == VideoStickerInfo.INFOSTATE.NONESTATE) {
                    mlistener.onItemSelected(null);
                } else {
                    mlistener.onItemSelected(info);
                }
            }
        }
        
        mLayout.addView(itemWidget);
    }

    //刷新图标显示的资源
    public void updateScrollViewByResId(int resId, boolean success) {
        // Runs after a download for resId ends; the refreshed record is looked up once before the
        // scan. Every cell with that resId is updated. On success with no record found, the cells
        // are skipped and keep their spinner. On failure they show the retry badge.
        VideoStickerInfo tempInfo = PermissionManager.getInstance().getSticker(resId);

        //resID对应数据进行搜索
        
        for (int iLoop = 0; iLoop < mLayout.getChildCount(); iLoop++) {

            View itemView = mLayout.getChildAt(iLoop);

            if (itemView instanceof VideoStickerIconItemView) {
                TResInfo curInfo = ((VideoStickerIconItemView)itemView).getCurstickerinfo();
                if (curInfo == null) {
                    continue;
                }

                if (resId == curInfo.resId) {
                    if (success) {

                        if (tempInfo != null) {

                            ((VideoStickerIconItemView)itemView).updateViewDldData(success, tempInfo);
                        }

                    } else {
                        ((VideoStickerIconItemView)itemView).updateViewDldData(success, null);
                    }

                }
            }
        }
    }
}
