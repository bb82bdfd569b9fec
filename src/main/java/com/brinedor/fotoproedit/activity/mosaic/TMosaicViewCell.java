/*
 * Shows one mosaic resource as a grid cell: a thumbnail, a corner badge for its status, and a
 * download progress bar. handleDateInfo stores the resource, asks the optional ImageWorker3 to
 * load its picture, then calls refreshUIByData to pick the badge from TMosaicFileManager and the
 * resource's flags. A tap goes to onClicked. If the resource is already downloaded, it is passed
 * to the ItemClickListener. Otherwise ResAvailabilityChecker may take over, or ResDownloader
 * fetches it and the result is registered with the file manager. A flip animation then ends with
 * another refreshUIByData, which redraws the cell from the stored mInfo.
 */
package com.brinedor.fotoproedit.activity.mosaic;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrora.activity.library.view.NumberProgressBar;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TResInfo;

import unnamed.DensityUtil;
import unnamed.ImageWorker3;
import unnamed.RateUnlockHelper;
import unnamed.ResAvailabilityChecker;
import unnamed.ResDownloader;
import unnamed.WeChatShareAssistant;

public class TMosaicViewCell extends LinearLayout {
    private Context mContext;
    private static final String TAG = "TMosaicViewCell";
    private TResInfo mInfo;
    protected ImageView imageView;
    private FrameLayout cellLayout;
    private ItemClickListener lisener;
    private NumberProgressBar progressBar;
    private ImageView img_tip;
    private WeChatShareAssistant weChatShare;
    private ImageWorker3 mImageWorker;

    /**
     * Worked out once, when the class loads, from the application context: 25 dp in pixels, so a
     * density of 2.0 gives 50.
     */
    public static int KStateLayoutHeight  = DensityUtil.dp2px(CalmedexApplication.appContext, 25.0F);

    public TMosaicViewCell(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    public TMosaicViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * With attachToRoot set to true, the inflated children become children of this view, which is
     * why the findViewById calls below find them. Only the inner cellLayout gets the click
     * listener.
     */
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.mosaic_view_cell, this, true);
        imageView = (ImageView) this.findViewById(R.id.imgview);

        cellLayout = (FrameLayout) findViewById(R.id.cellLayout);
        cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TMosaicViewCell.this.onClicked();
            }
        });
        img_tip = (ImageView) findViewById(R.id.img_tip);
        progressBar = (NumberProgressBar)findViewById(R.id.progress);

        weChatShare = new WeChatShareAssistant(getContext());
    }
    public void setItemClickLisener(ItemClickListener lis) {
        lisener = lis;
    }
    /**
     * The cast requires cellLayout's parent in the inflated layout to be a FrameLayout; otherwise
     * getting its params throws ClassCastException.
     */
    public void reLayout(int width, int height) {
        FrameLayout.LayoutParams lay = (FrameLayout.LayoutParams) cellLayout.getLayoutParams();
        lay.width = width;
        lay.height = height;
        cellLayout.requestLayout();
    }

    public void setImageWorker(ImageWorker3 imageWorker) {
        mImageWorker = imageWorker;
    }

    /**
     * mInfo is stored before refreshUIByData runs because the sharing check there reads mInfo. It
     * is also the value onClicked and the animation end use later. Without an image worker, only
     * downloaded resources get a picture, from their icon file.
     */
    public void handleDateInfo(TResInfo info) {
        mInfo = info;

        if (mImageWorker != null)
            mImageWorker.load(info, imageView);

        refreshUIByData(info);
    }

    public void refreshUIByData(TResInfo info) {
        if(info != null)
        {
            // A downloaded resource hides the badge and shows the icon decoded from its saved
            // file. This replaces whatever the image worker loaded.
            if (TMosaicFileManager.getInstance().isExistInfoByResId(info.resId)) {
                img_tip.setVisibility(View.INVISIBLE);
                TMosaicResInfo downloadresinfo = TMosaicFileManager.getInstance().getInfoByResId(info.resId);
                imageView.setImageBitmap(BitmapFactory.decodeFile(downloadresinfo.icon));

            } else {
                img_tip.setVisibility(View.VISIBLE);

                // Resource promotes another app that is not installed yet
                boolean isOtherAppAvailable = false;
                // A store id counts only if it is non-null, is not the text "null" in any letter
                // case, and is longer than four characters. For example, "abcd" is ignored and
                // "abcde" is checked against the installed apps.
                if (info.otherAppStoreId!=null && !info.otherAppStoreId.equalsIgnoreCase("null") && info.otherAppStoreId.length() >4) {
                    isOtherAppAvailable = true;
                    if (DensityUtil.isAppInstalled(getContext(), info.otherAppStoreId)) {
                        isOtherAppAvailable = false;
                    }
                }

                // Badges are chosen in order: other app, then review, then share, then download.
                // The download branch keeps the visibility already set to VISIBLE above.
                if(isOtherAppAvailable) {
                    img_tip.setImageResource(R.drawable.otherapp);
                    img_tip.setVisibility(View.VISIBLE);
                }
                else if(info.needReviewing && !RateUnlockHelper.isRated())
                {
                    img_tip.setVisibility(View.VISIBLE);
                    img_tip.setImageResource(R.drawable.gr_five_stars);
                }
                else if(mInfo.needSharing && !info.hasSharedInfo() && info.wxdlShareInfo != null && weChatShare.isShareAvailable())
                {
                    img_tip.setImageResource(R.drawable.share);
                    img_tip.setVisibility(View.VISIBLE);
                }
                else
                {
                    img_tip.setImageResource(R.drawable.gr_download);
                }


            }
        }
    }
    public ImageView getImageView() {
        return imageView;
    }

    /**
     * A cell with no resource ignores taps. If the availability checker returns true, no download
     * starts.
     */
    private void onClicked() {
        if (mInfo != null ) {
            if (TMosaicFileManager.getInstance().isExistInfoByResId(mInfo.resId)) {
                if(lisener != null) {
                    TMosaicResInfo downloadresinfo = TMosaicFileManager.getInstance().getInfoByResId(mInfo.resId);
                    lisener.onItemClick(downloadresinfo);
                }
            } else {
                ResAvailabilityChecker resChecker = new ResAvailabilityChecker(mContext, mInfo);
                if (!resChecker.check()) {
                    downloadOnlineInfo( mInfo);
                }
            }
        }
    }

    private void downloadOnlineInfo(final TResInfo info) {
        if(info != null) {
            ResDownloader.getInstance().download(info, new ResDownloader.DownloadCallback() {
                @Override
                public void onStart(TResInfo info) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete(TMosaicResInfo info) {
                    progressBar.setVisibility(View.INVISIBLE);
                    if(info != null)
                    {
                        // Registering the result makes later calls to refreshUIByData and
                        // onClicked treat this resource as downloaded.
                        TMosaicFileManager.getInstance().addNewInfo(info);
                        img_tip.setVisibility(View.INVISIBLE);

                        showFlipAnimation();
                    }
                }

                @Override
                public void onProgress(TResInfo info, float progress) {
                    // Progress arrives as a fraction and is scaled to a whole percent that
                    // truncates: 0.42 gives 42 and 0.999 gives 99. At exactly 1 the bar is hidden
                    // even before onComplete.
                    progressBar.setProgress((int)(progress * 100));
                    if(progress == 1)
                    {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onError(TResInfo info) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }

    }

    @SuppressLint("NewApi")
    public void showFlipAnimation(){
        // Animator classes exist from API 11. On older versions the cell refreshes at once with no
        // animation.
        if (Build.VERSION.SDK_INT >= 11 ) {
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(
                    getContext(),
                    io.monsterx.R.drawable.abc_ab_share_pack_mtrl_alpha);
            set.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    // The refresh waits for the end so the new icon and badge appear after the
                    // flip. A cancelled animation skips this refresh.
                    TMosaicViewCell.this.refreshUIByData(mInfo);
                }

                public void onAnimationCancel(Animator animation) {
                }
            });
            // The whole cell is animated. setDuration on the set applies 300 ms to each child
            // animation, whatever the resource declares.
            set.setTarget(this);
            set.setDuration(300);
            set.start();
        } else {
            refreshUIByData(mInfo);
        }
    }




    /**
     * Receives the downloaded TMosaicResInfo from the file manager, not the TResInfo the cell was
     * bound with.
     */
    public interface ItemClickListener {
        public void onItemClick( TMosaicResInfo info);

    }
}
