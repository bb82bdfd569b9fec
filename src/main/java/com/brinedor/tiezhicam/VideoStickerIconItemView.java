/*
 * Shows one sticker icon cell: an inflated layout with the icon, a selection overlay, a download
 * badge, a progress spinner and a music badge. setVideoStickerInfo hides all badges, shows the
 * ones the bound record calls for, and clears selection. When the owning list gets a tap on a
 * record that still needs loading, it calls startDownloadStickerInfo. When the download ends,
 * updateViewDldData swaps in the finished record, hides the spinner, and either loads the icon or
 * shows the retry image. The spinner's visibility also serves as the flag that stops a second
 * download from being queued.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calmedex.activity.R;
import com.calmedex.model.res.TResInfo;

import unnamed.DensityUtil;
import unnamed.StickerDownloadManager;

public class VideoStickerIconItemView extends LinearLayout {

    /**
     * Binds with no preset bitmap, so this view sets the icon itself only for swipe-face records;
     * for sticker records the caller must set it.
     */
    public void setVideoStickerInfo(TResInfo curstickerinfo) {
        setVideoStickerInfo(curstickerinfo, null);
    }

    public ImageView getImageview() {
        return imageview;
    }

    ImageView imageview;
    FrameLayout selectview;

    ImageView loadview;
    ProgressBar progressBar;
    ImageView musicview;
    /**
     * The bound record; replaced by setVideoStickerInfo and by a successful updateViewDldData.
     */
    TResInfo curstickerinfo;

    public TResInfo getCurstickerinfo() {
        return curstickerinfo;
    }

    /**
     * Set true when the icon came from an explicit bitmap and false when it came from a non-null
     * record; left unchanged when both are null.
     */
    boolean isNone = false;

    public VideoStickerIconItemView(Context context) {
        super(context);
        init();
    }

    public VideoStickerIconItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the cell layout with attach set to true, so it is added under this view, then
     * caches the child views with unchecked casts. The layout must therefore hold each id with the
     * matching widget type. The spinner starts hidden because its visibility is read as the
     * download-in-progress flag.
     */
    private void init() {

        LayoutInflater layoutInflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parenview = layoutInflater.inflate(R.layout.videosticker_view_iconview_item, this, true);

        imageview = (ImageView)parenview.findViewById(R.id.imageview);
        selectview = (FrameLayout)parenview.findViewById(R.id.selectview);
        loadview = (ImageView)parenview.findViewById(R.id.downloadview);
        progressBar = (ProgressBar)parenview.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);
        musicview = (ImageView)parenview.findViewById(R.id.musicview);

        MNewImageItemView selectImageview = (MNewImageItemView)parenview.findViewById(R.id.selimagecircleview);
        // The selection circle gets its drawable and white for both colour arguments.
        selectImageview.setResourceID(R.drawable.gr_selected,getResources().getColor(R.color.white),getResources().getColor(R.color.white));
    }

    public void startDownloadStickerInfo() {

        // A visible spinner means a download is already running, so repeated taps do nothing.
        if (progressBar.getVisibility() != View.VISIBLE) {

            // When offline, shows a short toast and returns with the spinner still hidden, so a
            // later tap can retry.
            if (!DensityUtil.isNetworkConnected(getContext())) {
                Toast.makeText(getContext(), R.string.network_connect_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // Only sticker records can be downloaded; for swipe-face records or null the view
            // stays unchanged.
            if (curstickerinfo != null && curstickerinfo instanceof VideoStickerInfo) {
                progressBar.setVisibility(View.VISIBLE);
                StickerDownloadManager.getInstance().startDownload((VideoStickerInfo)curstickerinfo);
            }
        }
    }

    /**
     * Hides all three badges first, so a reused cell never keeps stale ones. An explicit bitmap
     * takes priority over the record's own icon. A sticker record with needLoad shows the download
     * badge, plus the spinner if the manager reports its resId as downloading. The music badge
     * follows baseInfo.hasMusic. Swipe-face icons are decoded right here. The cell always ends
     * deselected, so callers must apply selection after binding.
     */
    public void setVideoStickerInfo(TResInfo info, Bitmap bitmap) {
        curstickerinfo = info;
        loadview.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        musicview.setVisibility(View.GONE);
        if (bitmap != null) {

            isNone = true;
            imageview.setImageBitmap(bitmap);
        } else if (curstickerinfo != null) {
            isNone = false;
            if (curstickerinfo instanceof VideoStickerInfo) {
                if (((VideoStickerInfo)curstickerinfo).needLoad) {
                    loadview.setVisibility(View.VISIBLE);

                    if (StickerDownloadManager.getInstance().isDownloading(curstickerinfo.resId)) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                if(((VideoStickerInfo)curstickerinfo).baseInfo.hasMusic){
                    musicview.setVisibility(View.VISIBLE);
                }else{
                    musicview.setVisibility(View.GONE);
                }
            } else if (curstickerinfo instanceof VideoStickerSwipeFaceInfo) {
                VideoStickerSwipeFaceInfo info1 = (VideoStickerSwipeFaceInfo)curstickerinfo;
                Bitmap tempBmp = info1.getIconImage();
                imageview.setImageBitmap(tempBmp);
            }
        }
        setSelected(false);
    }

    /**
     * Acts only on sticker records. While needLoad is true the badge stays visible and isFailure
     * picks its image, the refresh image on failure. Once needLoad is false the badge is hidden.
     */
    public void setLoadViewImage(boolean isFailure) {
        if (curstickerinfo instanceof VideoStickerInfo) {
            if (((VideoStickerInfo)curstickerinfo).needLoad) {

                loadview.setVisibility(View.VISIBLE);
                if (isFailure) {
                    loadview.setImageResource(R.drawable.btn_refresh_l);
                } else {
                    loadview.setImageResource(io.monsterx.R.attr.selectableItemBackgroundBorderless);
                }
            } else {
                loadview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the overlay in step with the framework's selected state, which the list drives when
     * adding and clicking cells.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected)
            selectview.setVisibility(View.VISIBLE);
        else
            selectview.setVisibility(View.GONE);
    }

    /**
     * On success the finished record replaces the bound one before setLoadViewImage runs, so the
     * badge follows the new record's needLoad flag. Icon decoding errors are logged and the old
     * icon stays. On failure tempInfo is ignored, the old record is kept and the retry image
     * shows.
     */
    public void updateViewDldData(boolean isDownLoadFinished, VideoStickerInfo tempInfo) {
        if (isDownLoadFinished) {
            curstickerinfo = tempInfo;
            setLoadViewImage(false);
            progressBar.setVisibility(View.GONE);
            try {
                Bitmap tempBmp = tempInfo.getIconImage();
                getImageview().setImageBitmap(tempBmp);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } else {
            setLoadViewImage(true);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Callback from the list; a null argument means the no-sticker entry was chosen.
     */
    public interface OnItemSelectListener {
        void onItemSelected(TResInfo resInfo);
    }
}
