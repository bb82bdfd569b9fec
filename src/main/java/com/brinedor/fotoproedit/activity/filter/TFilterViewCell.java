/*
 * Displays one downloadable filter as a square image with a title and a state strip, and drives
 * its download. handleDateInfo stores the filter, and refreshUIByData picks the done or download
 * look and at most one tip badge. A tap on the image or strip reports the filter to the listener
 * when CommonFilterManager already has its resource. Otherwise it starts a download through
 * ResourceDownloader, unless ResAvailabilityChecker handles it. Download callbacks update the
 * progress bar and state icon and are passed on to the listener; on success a flip animation runs
 * and the display is refreshed when it ends.
 */
package com.brinedor.fotoproedit.activity.filter;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrora.activity.library.view.NumberProgressBar;
import com.calmedex.ResourceOnlineLibrary.filter.TCommonFilterInfo;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.model.res.TResInfo;

import unnamed.CommonFilterManager;
import unnamed.DensityUtil;
import unnamed.ResAvailabilityChecker;
import unnamed.ResourceDownloader;
import unnamed.RateUnlockHelper;
import unnamed.WeChatShareAssistant;

public class TFilterViewCell extends LinearLayout{

    // data
    private TCommonFilterInfo mInfo;

    // UI
    private FrameLayout image_layout;
    private FrameLayout state_layout;
    private NumberProgressBar progressBar;
    protected ImageView imageView;
    private ImageView img_state;
    private TextView title;
    private ImageView img_tip;

    private static final String TAG = "TFilterViewCell";
    /**
     * State strip height, 25 dp converted to pixels once at class load; rows add it below the
     * square image.
     */
    public static int KStateLayoutHeight = DensityUtil.dpToPx(CalmedexApplication.context, 25.0F);

    private Context mContext;

    /**
     * Used only to check whether sharing is available for the share badge.
     */
    WeChatShareAssistant weChatShare;

    public TFilterViewCell(Context context){
        super(context);
        mContext = context;

        initView();
    }
    public TFilterViewCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;

        initView();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.filter_view_cell, this, true);
        imageView = (ImageView)findViewById(R.id.imgview);

        image_layout = (FrameLayout)findViewById(R.id.cellLayout);
        image_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
        img_tip = (ImageView) findViewById(R.id.img_tip);

        title = (TextView)findViewById(com.mobi.sdk.R.id.title);

        state_layout = (FrameLayout)findViewById(R.id.state_layout);
        state_layout.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                onClicked();
            }
        });

        img_state = (ImageView)findViewById(R.id.state_imageview);
        progressBar = (NumberProgressBar)findViewById(R.id.progress);
        weChatShare = new WeChatShareAssistant(getContext());
    }

    //=====================================listener================//
    public interface OnFilterCellListener{

        void onItemClicked(TCommonFilterInfo filterInfo, boolean fullScreen);

        void onDownloadFinished();

        void onDownloadResult(boolean success, TCommonFilterInfo filterInfo);

        void onDownloadProgress(TCommonFilterInfo filterInfo, float progress);

        void onBackClicked();

    };

    private OnFilterCellListener listener;

    public void setItemClickLisener(OnFilterCellListener lisn){
        listener = lisn;
    }
    /**
     * The image area is made square, width by width, while the strip takes the width and keeps its
     * own height.
     */
    public void reLayout(int width, int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) image_layout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;

        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) state_layout.getLayoutParams();
        layoutParams1.width = width;

        image_layout.requestLayout();
        state_layout.requestLayout();
    }


    public void handleDateInfo(TCommonFilterInfo info){
        mInfo = info;
        refreshUIByData(info);
    }

    /**
     * Does nothing for a null info. The title comes from mInfo, so info is expected to be the
     * stored filter, as handleDateInfo and the animation end ensure.
     */
    public void refreshUIByData(TCommonFilterInfo info) {
        if (info != null) {
            title.setText(mInfo.name);
            progressBar.setVisibility(View.INVISIBLE);

            // A downloaded filter gets the done icon and no badge. Its strip colour has a zero
            // alpha byte, so the strip shows no fill, whereas the not-downloaded colour below has
            // full alpha.
            if (CommonFilterManager.getInstance().hasFilterResId(info.resId)) {
                img_tip.setVisibility(View.INVISIBLE);
                state_layout.setBackgroundColor(0x007AFF);
                img_state.setBackgroundResource(R.drawable.gr_done);
            } else {
                img_tip.setVisibility(View.VISIBLE);

                state_layout.setBackgroundColor(0xFF007AFF);
                img_state.setBackgroundResource(R.drawable.gr_dl);

                // Badges take priority in this order: other app, then rating, then sharing,
                // otherwise none. The other-app badge needs a store id that is set, is not the
                // literal text "null", is longer than four characters and belongs to an app not
                // installed on the device.
                boolean showOtherAppTag = info.otherAppStoreId != null
                        && info.otherAppStoreId.equalsIgnoreCase("null") == false
                        && info.otherAppStoreId.length() > 4
                        && !DensityUtil.isAppInstalled(getContext(), info.otherAppStoreId);


                //show otherApp tag
                if (showOtherAppTag) {
                    img_tip.setImageResource(R.drawable.otherapp);
                    img_tip.setVisibility(View.VISIBLE);

                }
                //review tag
                else if (info.needReviewing && RateUnlockHelper.isRated() == false) {
                    // Shown only when the filter asks for a review and RateUnlockHelper reports no
                    // rating yet.
                    img_tip.setVisibility(View.VISIBLE);
                    img_tip.setImageResource(R.drawable.gr_five_stars);
                }
                //showShareInfo
                else if (mInfo.needSharing && !info.hasSharedInfo() && info.wxdlShareInfo != null && weChatShare.isShareAvailable()) {
                    // Needs the filter to ask for sharing, no share recorded yet, share info
                    // present and sharing available through the assistant.
                    img_tip.setImageResource(R.drawable.share);
                    img_tip.setVisibility(View.VISIBLE);
                }
                else {
                    img_tip.setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    public ImageView getImageView(){
        return imageView;
    }

    /**
     * Filters that are already downloaded go straight to the listener with fullScreen false;
     * otherwise the download starts only when ResAvailabilityChecker's handleUnavailable returns
     * false.
     */
    private void onClicked(){
        if(mInfo != null){

            // already downloaded
            if (CommonFilterManager.getInstance().hasFilterResId(mInfo.resId)) {
                if (listener != null) {
                    listener.onItemClicked(mInfo, false);
                }
            }

            else {
                if ( new ResAvailabilityChecker(mContext, mInfo).handleUnavailable() == false )
                    downloadOnlineInfo(mInfo);
            }
        }
    }
    private void downloadOnlineInfo(TResInfo info){
        if(info == null){
            return;
        }
        else{
            // The callbacks below change this cell's views and report to the cell listener; the
            // view's Handler from getHandler is passed along with them.
            ResourceDownloader downloader = ResourceDownloader.getInstance();
            downloader.downloadResource(info, new ResourceDownloader.DownloadListener() {

                @Override
                public void onStart2(TResInfo info) {
                    // On start the progress bar replaces the state icon, and the listener is
                    // notified through onDownloadFinished.
                    progressBar.setVisibility(View.VISIBLE);
                    img_state.setVisibility(View.INVISIBLE);
                    if(listener != null)
                        listener.onDownloadFinished();

                }

                @Override
                public void onFailure2(TResInfo info) {
                    // Failure brings back the state icon and reports false with no filter.
                    progressBar.setVisibility(View.INVISIBLE);
                    img_state.setVisibility(View.VISIBLE);
                    if(listener != null)
                        listener.onDownloadResult(false, null);
                }

                @Override
                public void onProgress2(TResInfo info, float progress) {
                    // Progress arrives as a fraction and is scaled to percent, so 0.42 becomes 42;
                    // at exactly 1.0 the bar is hidden. The info is cast to TCommonFilterInfo for
                    // the listener.
                    progressBar.setProgress((int)(progress*100));
                    if(progress == 1.0)
                        progressBar.setVisibility(View.INVISIBLE);
                    if(listener != null)
                        listener.onDownloadProgress((TCommonFilterInfo) info, progress);
                }

                @Override
                public void onSuccess2(TImageFilterInfo info) {
                    // A null result is handled the same way as a failure.
                    if(info == null){
                        progressBar.setVisibility(View.INVISIBLE);
                        img_state.setVisibility(View.VISIBLE);
                        if(listener != null)
                            listener.onDownloadResult(false, null);
                    }
                    else{
                        // The done look is set at once, then the animation plays and the listener
                        // gets the result cast to TCommonFilterInfo.
                        progressBar.setVisibility(View.INVISIBLE);
                        img_state.setVisibility(View.VISIBLE);
                        state_layout.setBackgroundColor(0x007AFF);
                        img_tip.setVisibility(View.INVISIBLE);
                        img_state.setBackgroundResource(R.drawable.gr_done);

                        // show flip animation
                        showFlipAnimation();

                        if(listener != null)
                            listener.onDownloadResult(true, (TCommonFilterInfo)info);
                    }
                }

            }, getHandler());
        }
    }

    @SuppressLint("NewApi")
    public void showFlipAnimation() {
        // On API 11 and up the animator set runs on this cell for 300 ms and refreshes the display
        // when it ends; on older versions the display is refreshed at once.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                    io.monsterx.R.drawable.abc_ab_share_pack_mtrl_alpha);
            set.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Rebuilds the look from the stored filter once the flip finishes, resetting
                    // the badge and state from CommonFilterManager.
                    refreshUIByData(mInfo);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            set.setTarget(this);
            set.setDuration(300);
            set.start();
        } else {
            refreshUIByData(mInfo);
        }
    }
}
