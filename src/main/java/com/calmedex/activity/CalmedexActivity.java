/*
 * Serves as the app's home screen. It builds a header view holding a two-page feature pager, and
 * places that header either alone in the page or at the top of a recommendation list, depending on
 * channel, screen density, open count and a stored flag. Clicks from pager tiles, recommendation
 * rows, remote home links and pending shortcut codes are turned into launches of editor, camera
 * and picker activities, mostly through routeFunction. Ad buttons, interstitials and the home wall
 * are started, paused and released across onStart, onResume, onPause, onStop and exitApp. A
 * DownloadManager download is followed by a self-reposting poller, and an on-demand native library
 * gates the light pen editor. Other code hands in work through the static pendingRouteCode,
 * pendingRouteData, hasPendingImage and pendingImageUri fields, which onResume and routeFunction
 * read and then clear.
 */
package com.calmedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appsflyer.adx.custom.Util;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.ChargeScreenHelpr;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.ad.FotoAdMediationDB;
import com.brinedor.ad.FotoAdStrategy;
import com.brinedor.ad.FotoCustomReport;
import com.brinedor.ad.HeartBeatAsyncTask;
import com.brinedor.ad.HomeWallFactory;
import com.brinedor.ad.NativeAdWrapper;
import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.adbuttonlib.TAdButtonGroup;
import com.brinedor.adbuttonlib.TWebBrowActivity;
import com.brinedor.alertAdLib.TAlertAdActivity;
import com.brinedor.appInfo.FDeviceInfos;
import com.brinedor.autowakeup.PushUtility;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCamera;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNoRealtime;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.fotoproedit.activity.ProEditAdjustActivity;
import com.brinedor.fotoproedit.activity.ProEditCropActivity;
import com.brinedor.fotoproedit.activity.ProEditFilterActivity;
import com.brinedor.fotoproedit.activity.ProEditFontActivity;
import com.brinedor.fotoproedit.activity.ProEditLightPenActivity;
import com.brinedor.fotoproedit.activity.ProEditMainActivity;
import com.brinedor.fotoproedit.activity.ProEditMosaicActivity;
import com.brinedor.fotoproedit.activity.ProEditNewBorderActivity;
import com.brinedor.fotoproedit.activity.ProEditStretchActicity;
import com.brinedor.fotoproedit.activity.ProEditSlimBodyActivity;
import com.brinedor.fotoproedit.activity.ProEditTagActivity;
import com.brinedor.fotoproedit.activity.ProEditZongYiActivity;
import com.brinedor.fotoproedit.model.ProEditHelpr;
import com.brinedor.fotoproedit.model.ProEditHelpr.ProEditFunType;
import com.brinedor.fotoproedit.view.ui.scroll.TProEditMainScrollView;
import com.brinedor.homewall.Size;
import com.brinedor.makeup.MakeUpCrazyCrossDress.MakeUpCrazyCrossDressLooksShowActivity;
import com.brinedor.prismalib.camera.PrismaCameraNoGpuActivity;
import com.brinedor.prismalib.camera.PrismaHandleActivity;
import com.brinedor.recommendapp.RecommendAppInfo;
import com.brinedor.recommendapp.RecommendFuncInfo;
import com.brinedor.recommendapp.RootFuncAdapter;
import com.brinedor.recommendapp.view.RecommendRootListItemView;
import com.brinedor.secret.SecretMainActivity;
import com.brinedor.secretalbum.SecretAlbumActivity;
import com.brinedor.sketch.activity.TTieZhiActivity;
import com.brinedor.tiezhicam.StickerActivityCameraNew;
import com.obrora.activity.library.activity.NewMagLibraryActivity;
import com.obrora.activity.library.model.TResTypeManager;
import com.calmedex.ResourceOnlineLibrary.activity.MainResourceLibraryActivity;
import com.calmedex.activity.guide.GuideViewAcitivity;
import com.calmedex.activity.mainpage.MainViewPagerAdapter;
import com.calmedex.activity.photoselector.MultiPhotoSelectorActivity;
import com.calmedex.activity.photoselector.PhotoSelectorActivity;
import com.calmedex.activity.photoselector.ProEditPhotoSelectActivity;
import com.calmedex.activity.photoselector.SinglePhotoSelectorActivity;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.pip.activity.PipStyleActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

import unnamed.OnlineMaterialManager;
import unnamed.OnlineResCache;
import unnamed.PosterComposeProvider;
import unnamed.RecommendResManager;
import unnamed.DensityUtil;
import unnamed.StartupManager;
import unnamed.HomeItemClickListener;
import unnamed.MaterialUrls;
import unnamed.PipManager;
import unnamed.ScaledDrawable;
import unnamed.ExitDialog;
import unnamed.AlertAdItem;
import unnamed.AlertAdManager;
import unnamed.ConfigLoader;
import unnamed.AppConstants2;
import unnamed.DensityUtil;
import unnamed.PreferenceHelper;
import unnamed.DensityUtil;
import unnamed.ResourceImageLoader;
import unnamed.BitmapRecycler;
import unnamed.PageTracker;
import unnamed.EditSessionManager;
import unnamed.ResourceDownloader;
import unnamed.GeocoderFactory;
import unnamed.CustomDialog;
import unnamed.ResourceManager;
import unnamed.PageTracker;
import unnamed.MakeUpCategoryManager;
import unnamed.PackCategory;
import unnamed.PackItem;
import unnamed.PreferenceHelper;
import unnamed.PreferenceHelper;
import unnamed.RecommendClickListener;
import unnamed.PushTokenListener;
import unnamed.AdManager;
import unnamed.PushManager;
import unnamed.DensityUtil;

/**
 * Besides the activity lifecycle, this class receives callbacks from several sources. The pager
 * adapter calls onItemClicked, HomeWallFactory calls the home-wall callbacks, AlertAdManager calls
 * onAlertAd, and PushManager calls onTokenReceived.
 */
public class CalmedexActivity extends FullscreenActivity
        implements HomeItemClickListener, HomeWallFactory.HomeWallClickListener, HomeWallFactory.fotoHomeWalladListener, AlertAdManager.Listener, PushTokenListener {

    /**
     * Used as the log tag, and onCreate and onResume also put it at the start of their messages.
     */
    static String TAG = "CalmedexActivity";
    /**
     * A value of -1 means no route is waiting. Other code sets a code of 0 or more, and onResume
     * passes it to routeShortcut and then sets it back to -1, so each code runs once.
     */
    public static int pendingRouteCode = -1;
    public static String pendingRouteData = "";
    /**
     * When this flag is true and pendingImageUri is not null or empty, routeFunction opens the
     * matching editor straight on that image and then clears both fields. An image is therefore
     * used by one route only.
     */
    public static boolean hasPendingImage = false;
    public static String pendingImageUri;
    /**
     * Replaced with a new AlertAdManager each time showInterstitialAd runs.
     */
    private AlertAdManager interstitialAd;
    private RelativeLayout homePageView;
    private ImageView logoView;
    private FrameLayout tipFrame;
    private RecommendHeadView headView;

    private RootFuncAdapter funcAdapter;

    ViewPager pager;
    MainViewPagerAdapter pagerAdapter;
    ListView funcListView;

    BroadcastReceiver receiver;
    DownloadManager downloadManager;
    private View bottomLayout;
    private View functionLayout;
    private FrameLayout homeWallContainer;
    /**
     * Bundle key under which showedFirstPage is saved and restored across activity recreation.
     */
    private String saveFirstPageKey = "SAVEINSTANCE_SHOWFIRSTPAGE";

    /**
     * Created on the thread that builds the activity, which is the main thread. onResume uses it
     * for the delayed reset of the pager.
     */
    Handler handler = new Handler();
    /**
     * False until the first onResume. Because it is saved in the instance state, a recreated
     * activity does not repeat the one-second delayed reset of the pager to page 0.
     */
    private boolean showedFirstPage = false;


    boolean isLoadingAd = false;
    boolean isPaused = false;
    /**
     * Set by the first back press and cleared 2 seconds later. A second press while it is true
     * exits the app.
     */
    private boolean exitPending;

    /**
     * Holds the foreground check made in onStop, and starts as true.
     */
    boolean isInBackground = true;

    private boolean needDownloadApp = true;
    /**
     * Set by checkGuideInstall in onCreate. While it is true, onStart skips the alert ad and the
     * home links.
     */
    private boolean guideDownloadStarted = false;
    private boolean guideShown = false;

    ExitDialog exitDialog = null;

    /**
     * Lets the first onStart skip the interstitial, which then shows only when the activity comes
     * back into view.
     */
    boolean firstStart = true;

    /**
     * Set in onActivityResult when a started activity returns RESULT_OK. The next onStart then
     * skips the interstitial once and clears this flag.
     */
    boolean resultReceived = false;

    /**
     * Every path through openMakeupLook sets this flag to true.
     */
    boolean lookShowPending = true;


    /**
     * Receives the results of ConfigLoader.load, which loadHomeLinks starts. Links open in the
     * in-app browser and action tags map to editors or cameras.
     */
    private ConfigLoader.Callback homeLinkListener = new ConfigLoader.Callback() {

        @Override
        public void onUrlClicked(String url) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                openWebUrl(url);
            }
        }

        @Override
        public void onActionClicked(String actionTag) {
            // A null or empty tag does nothing.
            if (actionTag == null || actionTag.length() <= 0) {
                return;
            }

            // A tag starting with "proedit" becomes a function type through
            // ProEditHelpr.fromProEditTag and opens the photo selector without direct share. A tag
            // starting with "home" must equal one of three names, ignoring case. Any other tag
            // does nothing.
            if (actionTag.startsWith("proedit")) {
                ProEditFunType funType = ProEditHelpr.fromProEditTag(actionTag);
                openProEdit(funType, false);
            } else if (actionTag.startsWith("home")) {
                if (actionTag.compareToIgnoreCase("home_makeup") == 0) {
                    openBeautyCamera(true);
                } else if (actionTag.compareToIgnoreCase("home_maglibrary") == 0) {
                    OnObroRaClicked(null);
                } else if (actionTag.compareToIgnoreCase("home_beauty") == 0) {
                    openBeautyCamera(false);
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.rateDialog(this);
        Log.v(TAG, TAG + "OnCreated");
        // The open count is sent in buckets of five and capped at "9". For example, 23 opens gives
        // 23 / 5 = 4, so "4" is sent, and 45 or more opens always gives "9".
        int opentimes = FDeviceInfos.getOpenTimes(this);
        String times = "" + opentimes / 5;
        String opentimes_div5 = (opentimes >= 45 ? "9" : times);
        // record opentimes
        StaticFlurryEvent.logFabricEvent("UserActive", "opentimes", opentimes_div5);
        // record gcm online
        if (getIntent().getBooleanExtra("onlineGCM", false)) {
            // Counted only when the launching intent has the extra onlineGCM set to true.
            StaticFlurryEvent.logGCMEventWithKV("onlineGCM", "Push_Clicked");
        }

        // Restores the first-page flag on recreation. onRestoreInstanceState later sets the same
        // value again.
        if (savedInstanceState != null) {
            showedFirstPage = savedInstanceState.getBoolean(saveFirstPageKey, false);
        }

        // Android needs window features to be requested before any content is added, so these
        // calls must stay before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_main2);

        // The header is built in code and is not attached yet. It ends up either as the list
        // header (addHeaderView) or as a child of homePageView, in the plain layout or after a
        // failure.
        headView = new RecommendHeadView(this);
        headView.tipView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                headView.tipView.setVisibility(View.GONE);
            }
        });

        logoView = headView.logoImage;
        // The Chinese logo is chosen only when the default locale's language is exactly "zh".
        // Every other language gets the English logo.
        int logoId = Locale.getDefault().getLanguage().equals("zh") ? R.drawable.logotext_cn_new : R.drawable.logotext_en;
        // Loads the logo resource into logoView with the size arguments 133 and 35.
        ResourceImageLoader.getInstance().load(this, logoId, logoView, 133, 35);


        homePageView = (RelativeLayout) findViewById(R.id.homepageview);


        tipFrame = headView.tipFrame;
        tipFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipFrame.setVisibility(View.GONE);
            }
        });

        bottomLayout = headView.layout_bottom;
        functionLayout = headView.layout_function;


        ImageView imgSetting = headView.imgSetting;
        // Wraps the settings button image in a ScaledDrawable before setting it as the background.
        imgSetting.setBackgroundDrawable(new ScaledDrawable(getResources().getDrawable(R.drawable.btn_setup)));

        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headView.tipView.setVisibility(View.GONE);
                OnSettingBtnClicked(view);
            }
        });

        // Every pager item is sized to the full screen width in pixels and a height of 300.
        int width = DensityUtil.getScreenWidth(this);
        pagerAdapter = new MainViewPagerAdapter(this);
        pagerAdapter.setItemSize(width, 300);
        pagerAdapter.setItemClickListener(this);
        pagerAdapter.setActivity((Activity) this);

        pager = headView.pager;
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the home wall on the same page as the pager.
                HomeWallFactory.scrollToPage(position);

                // Users whose first run of this version was also their first open of the app never
                // see the tip. For other users it appears only on page 1, and only while tip_new
                // is still true, which is its default.
                if (!PreferenceHelper.getBoolean("APP_NEWINSTALL_USER", false)) {

                    if (position == 1 && PreferenceHelper.getBoolean(CalmedexApplication.appContext, "tip_new", true)) {
                        tipFrame.setVisibility(View.VISIBLE);
                    }
                }

                // tip_new is cleared on every page selection, including a selection of page 0. The
                // tip can therefore appear at most once, on the first selection of page 1.
                PreferenceHelper.putBoolean(CalmedexApplication.appContext, "tip_new", false);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // initAds reads headView.homeWallContainer, so it must run after headView is created.
        initAds();

        recordAppOpen();

        // Can show the low-disk warning dialog during creation.
        checkLowDiskSpace();

        // If the guide activity is still alive, it is finished here and guideShown is set.
        if (GuideViewAcitivity.instance != null) {
            guideShown = true;
            GuideViewAcitivity.instance.finish();
            GuideViewAcitivity.instance = null;
        }

        // The guide download is checked only off the Google Play channel and when the guide is
        // enabled. A started download then holds back the alert ad in onStart.
        if (!ResourceManager.isGooglePlayChannel() && ResourceManager.isGuideEnabled()) {
            guideDownloadStarted = checkGuideInstall();
        }


        // Posted 20 ms later on the main looper, so the online type check runs after the current
        // message, not inside onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TResTypeManager.instance().checkOnlineTypeInfo();
            }
        }, 20);

        PushUtility.updateTimestampAfterAppUsed(this);

        int height = getResources().getDisplayMetrics().heightPixels;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;

        // the recommend list is only shown when every condition allows it
        boolean smallScreen = DensityUtil.getScreenDensity(this) < DensityUtil.DENSITY * 2f / 3;
        // cannotOpem becomes false, which turns on the recommendation list, only if all of these
        // hold: the app has not been flagged with recommend_cannotopen, the density is at least
        // two thirds of DensityUtil.DENSITY, the channel is Google Play, and the app has been
        // opened more than once.
        boolean cannotOpem = true;
        if (!PreferenceHelper.getBoolean(this, "recommend_cannotopen", false) && !smallScreen
                && ResourceManager.isGooglePlayChannel() && FDeviceInfos.getOpenTimes(this) > 1) {
            cannotOpem = false;
        }

        // The function area scales with screen width, starting from a 320 dp base. On a 360 dp
        // wide screen it is 360 / 320 × 203 = 228.4 dp with the list, or 360 / 320 × 243 = 273.4
        // dp without it, which gives the plain layout more room.
        float functionLayoutHeight = DensityUtil.getScreenWidthDp(this) / 320f * 203f;

        if (cannotOpem) {
            functionLayoutHeight = DensityUtil.getScreenWidthDp(this) / 320f * 243f;
        }

        ViewGroup.LayoutParams layoutParams = functionLayout.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layoutParams;
        // The height in dp is turned into pixels before it is set on the RelativeLayout params.
        int dip = DensityUtil.dipToPx(this, functionLayoutHeight);
        layoutParams1.height = dip;
        // Clears any margins the layout file gave this area.
        layoutParams1.setMargins(0, 0, 0, 0);
        functionLayout.requestLayout();

        if (!cannotOpem) {
            // Any Throwable while building the list is caught below, and the app falls back to the
            // plain header.
            try {
                AbsListView.LayoutParams headlayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                // As a list header, the view takes the screen height minus 30 dp, which leaves the
                // list rows below it.
                headlayoutParams.height = height - DensityUtil.dip2px(this, 30.0F);
                headlayoutParams.width = widthPixels;
                headView.setLayoutParams(headlayoutParams);
                headView.setBackgroundColor(Color.WHITE);
                funcListView = (ListView) findViewById(R.id.scrollgridview);
                funcListView.setHorizontalScrollBarEnabled(false);
                funcListView.setVerticalScrollBarEnabled(false);
                funcListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

                // Function rows go through routeShortcut, so any error while routing is caught
                // there and does not crash the home screen.
                funcAdapter = new RootFuncAdapter();
                funcAdapter.setListener(new RecommendClickListener() {
                    @Override
                    public void onFuncClicked(RecommendFuncInfo info) {
                        int type = info.functype;
                        String subtype = info.sourceId;
                        //统计
                        PageTracker.getInstance().trackEvent(CalmedexApplication.appContext, "首页推荐");
                        PageTracker.getInstance().trackEventValue(CalmedexApplication.appContext, "有效事件", "首页推荐");
                        routeShortcut(type, subtype);
                    }

                    @Override
                    public void onAppClicked(RecommendAppInfo info) {
                        Log.e(TAG, "itemClickedWithAppInstalled");
                        String adUrl = info.adUrl;
                        String adAppScheme = info.schemeUrl;
                        // An app row with a non-empty ad URL opens that URL in the in-app browser.
                        // Otherwise its scheme URL is opened through AppConstants2.openScheme.
                        if (adUrl != null && adUrl.length() > 0) {
                            Intent intent = new Intent(CalmedexActivity.this, TWebBrowActivity.class);
                            intent.putExtra("webUriString", adUrl);
                            startActivity(intent);
                        } else {
                            AppConstants2.openScheme(CalmedexActivity.this, adAppScheme, true);
                        }
                    }
                });

                // Filled from StartupManager's current list. The broadcast receiver puts in the
                // same list again when the online recommendations finish loading.
                funcAdapter.setDatalist(StartupManager.getInstance().recommendList);
                funcListView.addHeaderView(headView);
                funcListView.setAdapter(funcAdapter);

                funcListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Row images start loading only when scrolling stops. loadVisibleImages
                        // then looks at the rows attached at that moment.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            loadVisibleImages();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });

                // The receiver is registered only when the list is shown. onDestroy unregisters it
                // only if it was created.
                registerDownloadReceiver();
            } catch (Throwable e) {
                // After a failure, recommend_cannotopen is set while recommend_opentimes is below
                // 4, so later launches go straight to the plain layout.
                if (PreferenceHelper.getInt(this, "recommend_opentimes", 0) < 4) {
                    PreferenceHelper.putBoolean(this, "recommend_cannotopen", true);
                }
                // If the failure came before addHeaderView, the header has no parent yet. It is
                // attached to the page here so that the home screen still shows.
                if (headView.getParent() == null) {
                    homePageView.addView(headView);
                }
            }
        } else {
            // In the plain layout, the header fills the whole screen height and width.
            RelativeLayout.LayoutParams headlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            headlayoutParams.height = height;
            headlayoutParams.width = widthPixels;
            headView.setLayoutParams(headlayoutParams);
            homePageView.addView(headView);
        }

        ChargeScreenHelpr.shareInstance().getChargeHelpr().popChargeTipsActivity(this, R.anim.fade);


    }

    /**
     * Looks only at the children the list has currently attached, which are the visible rows plus
     * the header if it is on screen. Image loading starts for each RecommendRootListItemView among
     * them, and errors are printed and ignored.
     */
    private void loadVisibleImages() {
        try {
            for (int i = 0; i < funcListView.getChildCount(); i++) {
                View v = funcListView.getChildAt(i);
                if (v instanceof RecommendRootListItemView) {
                    ((RecommendRootListItemView) v).getRecyleView().startImageLoaders();
                }
            }
        } catch (Throwable e) {

            e.printStackTrace();
        }
    }

    private void registerDownloadReceiver() {
        try {
            createReceiver();
            // The filter lists only the recommendation-complete action, so it is the only action
            // this registration delivers.
            IntentFilter intentFilter = new IntentFilter("com.ACTION_RCOMMEND_ONLINE_COMPLETE");
            registerReceiver(receiver, intentFilter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void createReceiver() {
        // The receiver is created once and reused if this method is called again.
        if (receiver == null)
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                        long downloadId = intent.getLongExtra(
                                DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        if (downloadTaskId == downloadId) {


                        }
                    } else if (action
                            .equalsIgnoreCase(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                    } else if (action
                            .equalsIgnoreCase("com.ACTION_RCOMMEND_ONLINE_COMPLETE")) {
                        // Reloads the adapter with the refreshed recommendation list. The null
                        // check covers the case where the adapter was never created.
                        if (funcAdapter != null) {
                            funcAdapter.setDatalist(StartupManager.getInstance().recommendList);
                        }
                    }
                }

            };
    }

    /**
     * Counts app opens and marks whether the current version's first run is a new install. It also
     * resets the ad request timestamps and starts push registration on a background thread.
     */
    private void recordAppOpen() {

        int current_open_time = PreferenceHelper.getInt("APP_OPEN_TIME", 0);
        // The key includes the version name, so this block runs once for each installed version.
        // An open count of 0 at that point means a brand-new install, which also hides the page
        // tip. Otherwise the user is marked as existing.
        if (PreferenceHelper.getBoolean("APP_FIRST_OPEN" + FDeviceInfos.getVersionName(this), true)) {
            PreferenceHelper.putBoolean("APP_FIRST_OPEN" + FDeviceInfos.getVersionName(this), false);

            if (current_open_time == 0) {
                PreferenceHelper.putBoolean("APP_NEWINSTALL_USER", true);
                PreferenceHelper.putBoolean(CalmedexApplication.appContext, "tip_new", false);
            } else {
                PreferenceHelper.putBoolean("APP_NEWINSTALL_USER", false);
            }

        }

        // The new count is written both to the mediation database and to preferences. For example,
        // a stored 2 becomes 3, and onStart then sees open_times > 2.
        current_open_time += 1;
        FotoAdMediationDB.setUserRecord(this, current_open_time);

        PreferenceHelper.putInt("APP_OPEN_TIME", current_open_time);
        // Both ad request timestamps are reset to the string "0" on every open.
        PreferenceHelper.putString("ADBUTTON_REQUEST_TIME", String.valueOf(0));
        PreferenceHelper.putString("ADALERT_REQUEST_TIME", String.valueOf(0));

        // Push registration runs on a new thread, not on the main thread that runs onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                registerPushToken();
            }
        }).start();


        // Only Google builds keep this second open counter.
        if (ApplicationState._isGoogleApk) {
            int openTimes = PreferenceHelper.getInt("APP_UPDATE_TIME", 0);
            openTimes += 1;
            PreferenceHelper.putInt("APP_UPDATE_TIME", openTimes);
        }
    }

    /**
     * Registers with PushManager, passing this activity as the token listener. The token is then
     * stored in FotoCustomReport's xgToken or googleToken field, depending on whether Google
     * services are in use. The preference flag is set to true both on success and when any
     * Exception is caught.
     */
    protected void registerPushToken() {
        try {
            PushManager.getInstance().register(this, this, "YOUR_GCM_SENDER_ID");

            if (!PushManager.isGoogleService()) {
                String xgtoken = PushManager.getInstance().getToken(getApplicationContext());
                FotoCustomReport.xgToken = xgtoken;
            } else {
                String googleToken = PushManager.getInstance().getToken(getApplicationContext());
                FotoCustomReport.googleToken = googleToken;
            }

            SharedPreferences.Editor editor = (getSharedPreferences("com.calmedex.android.CalmedexSetting", MODE_PRIVATE)).edit();
            editor.putBoolean("com.calmedex.android.google.key", true);
            editor.apply();
        } catch (Exception e) {
            SharedPreferences.Editor editor = (getSharedPreferences("com.calmedex.android.CalmedexSetting", MODE_PRIVATE)).edit();
            editor.putBoolean("com.calmedex.android.google.key", true);
            editor.apply();
            Crashlytics.logException(e);
        }

    }

    private void checkLowDiskSpace() {
        try {
            // The free-space check runs when external storage is mounted or cannot be removed. The
            // dialog appears when usable space is below 20 × 1024 × 1024 = 20,971,520 bytes. Both
            // the dialog and the check have their own catch blocks.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !ImageCache.isExternalStorageRemovable())
                if (ImageCache
                        .getUsableSpace(Environment.getExternalStorageDirectory()) < 1024 * 1024 * 20) {
                    try {
                        createLowDiskDialog(this).show();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

        } catch (Exception e) {

            Crashlytics.logException(e);
        }

    }


    /**
     * Binds the ad button group to this activity and clears the ad strategy's load info. On
     * high-resolution screens it also resets the home wall and takes the header's container for
     * it, so homeWallContainer stays null otherwise. Any Exception from the home wall or AdManager
     * is printed and ignored.
     */
    private void initAds() {
        TAdButtonGroup.instance(CalmedexApplication.getApp())
                .setAcitivity(this);

        FotoAdStrategy.clearLoadInfo(this);

        try {
            if (MaterialUrls.isHighResScreen(this)) {
                HomeWallFactory.clearView();
                homeWallContainer = headView.homeWallContainer;
            }
            AdManager.getInstance(this).loadAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloadHandler.removeCallbacks(progressPoller);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is written before super.onSaveInstanceState.
        outState.putBoolean(saveFirstPageKey, showedFirstPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        showedFirstPage = savedInstanceState.getBoolean(saveFirstPageKey);
    }

    /**
     * The view argument is not read, so routeFunction can call this with null. Without external
     * storage, only a toast is shown.
     */
    public void OnObroRaClicked(View view) {
        if (!BitmapRecycler.hasExternalStorage()) {
            Toast.makeText(getApplicationContext(), R.string.error_no_external_storage, Toast.LENGTH_SHORT).show();
        } else {
            Intent magActivityIntent = new Intent(this, NewMagLibraryActivity.class);
            startActivity(magActivityIntent);

            FlurryAgent.logEvent("ObroRaButtonClick");
        }

    }

    public void OnCollageBtnClicked(View view) {
        if (!BitmapRecycler.hasExternalStorage()) {
            Toast.makeText(getApplicationContext(), R.string.error_no_external_storage, Toast.LENGTH_SHORT).show();
        } else {
            // Opens the multi-photo selector for collage, only when external storage is available.
            Intent collegaActiIntent = new Intent(CalmedexActivity.this, PhotoSelectorActivity.class);
            startActivity(collegaActiIntent);

            //FlurryAgent
            FlurryAgent.logEvent("collageButtonClick");
        }
    }


    /**
     * Opens the secret main screen with the album's passcode key and the value 0.
     */
    private void openSecretAlbum() {
        SecretMainActivity.launch(this, SecretAlbumActivity.passcodeKey, 0);
        FlurryAgent.logEvent("secretAlbumClicked");
    }

    public void OnAviaryBtnClicked(View view) {
        if (!BitmapRecycler.hasExternalStorage()) {
            Toast.makeText(getApplicationContext(), R.string.error_no_external_storage, Toast.LENGTH_SHORT).show();
        } else {
            openProEdit(ProEditFunType.ProEdit_None, false);
            FlurryAgent.logEvent("AviaryClciked");
        }
    }

    /**
     * The function type is passed by its toString name, together with the direct-share flag. The
     * selector then opens the matching editor after a photo is chosen.
     */
    private void openProEdit(ProEditFunType funType, boolean directShare) {
        Intent proEditPhotoSelectActivityIntent = new Intent(this, ProEditPhotoSelectActivity.class);
        proEditPhotoSelectActivityIntent.putExtra("KPhotoSelectProEditFunName", funType.toString());
        proEditPhotoSelectActivityIntent.putExtra(ProEditPhotoSelectActivity.DIRECT_SHARE, directShare);
        startActivity(proEditPhotoSelectActivityIntent);

    }

    public void OnSettingBtnClicked(View view) {
        Intent settingIntent = new Intent(this, SettingActivity.class);
        startActivity(settingIntent);

        //FlurryAgent
        FlurryAgent.logEvent("settingButtonClick");
    }


    /**
     * Opens the online resource library.
     */
    public void OnMaterialBtnClicked(View view) {
        Intent resourceLibraryIntent = new Intent(this, MainResourceLibraryActivity.class);
        startActivity(resourceLibraryIntent);

        //FlurryAgent
        FlurryAgent.logEvent("OnlineMaterailClicked");
    }

    public void OnThumbChooseBtnClicked(View view) {
        Intent MultiPhotoActivityIntent = new Intent(this, MultiPhotoSelectorActivity.class);
        startActivity(MultiPhotoActivityIntent);
    }

    /**
     * Resets the PipManager state before picking. The request code 3021 sends the picked image
     * through onActivityResult and handlePickResult to PipStyleActivity.
     */
    public void pipAlbumBtnClicked(View view) {
        if (!BitmapRecycler.hasExternalStorage()) {
            Toast.makeText(getApplicationContext(), R.string.error_no_external_storage, Toast.LENGTH_SHORT).show();
        } else {
            PipManager.getInstance().reset();
            int PIP_PICK_RESULT_CODE = 3021;
            startPhotoPicker(PIP_PICK_RESULT_CODE);

            //FlurryAgent
            FlurryAgent.logEvent("pipLibrary");
        }
    }

    public void OnPipcameraBtnClicked(View view) {
        if (!BitmapRecycler.hasExternalStorage()) {
            Toast.makeText(getApplicationContext(), R.string.error_no_external_storage, Toast.LENGTH_SHORT).show();
        } else {
            // Limits the selector to one photo and names the PIP destination, so the selector goes
            // on to PIP itself and no result comes back here.
            Intent photoIntent = new Intent(this, PhotoSelectorActivity.class);
            photoIntent.putExtra("PhotoMaxCount", 1);
            photoIntent.putExtra("desActicityName", PhotoSelectorActivity.PIP_DESTINATION);
            startActivity(photoIntent);

            //FlurryAgent
            FlurryAgent.logEvent("pipcameraButtonClick");
        }
    }

    // Start the single photo picker for the given request code
    protected void startPhotoPicker(int PICK_RESULT_CODE) {
        try {
            startActivityForResult(createSinglePickerIntent(), PICK_RESULT_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.photoPickerNotFoundText1, Toast.LENGTH_LONG).show();
            Crashlytics.logException(e);
        }
    }

    // Get Picker intent for picking an image
    public Intent createSinglePickerIntent() {
        return new Intent(this, SinglePhotoSelectorActivity.class);
    }


    /**
     * Always builds a new dialog. The dialog cannot be cancelled by back or by an outside touch,
     * so it closes only through its own buttons. The ad inside it shows only when withPromo is
     * true and ads are not removed. The dialog's onExit goes through exitApp.
     */
    private void showExitDialog(boolean withPromo) {
        if (exitDialog != null) {
            exitDialog = null;
        }

        boolean adRemoved = ApplicationState.isAdRemoved();
        exitDialog = new ExitDialog.Builder(this)
                .setShowAd(withPromo && !adRemoved)
                .setListener(new ExitDialog.Listener() {
                    @Override
                    public void onExit() {
                        exitApp();
                    }
                })
                .create();
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setCancelable(false);
        exitDialog.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean wasHandled;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (ApplicationState._isGoogleApk) {

                if (ApplicationState.isAdRemoved() || DensityUtil.isExitDialogDisabled() || FDeviceInfos.getCountryCode().equalsIgnoreCase("HK") || FDeviceInfos.getCountryCode().equalsIgnoreCase("SG")) {
                    if (!exitPending) {
                        Toast.makeText(this, R.string.exit_app,
                                Toast.LENGTH_SHORT).show();

                        exitPending = true;
                        StaticFlurryEvent.logFabricEvent("Exit", "Dialog", "false");
                        FlurryAgent.logEvent("btnBackPressed");
                        // Clears the pending flag 2000 ms later, which ends the window for a
                        // second press.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                exitPending = false;
                            }
                        }, 2 * 1000);
                    } else {

                        exitApp();
                    }
                } else {
                    // Stops a repeated back press from stacking a second exit dialog while one is
                    // showing.
                    if (exitDialog == null || !exitDialog.isShowing()) {
                        StaticFlurryEvent.logFabricEvent("Exit", "Dialog", "true");
                        showExitDialog(true);
                    }
                }

                wasHandled = true;
            } else {

                if (!exitPending) {
                    Toast.makeText(this, R.string.exit_app,
                            Toast.LENGTH_SHORT).show(); // 提示再按一次退出程序

                    exitPending = true;
                    StaticFlurryEvent.logFabricEvent("Exit", "Dialog", "false");
                    FlurryAgent.logEvent("btnBackPressed");
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            exitPending = false;

                        }
                    }, 2 * 1000);
                } else {

                    exitApp();
                }

                wasHandled = true;
            }
        } else {
            // All other keys, and repeated back events, go to the default handling.
            wasHandled = super.onKeyDown(keyCode, event);
        }
        return wasHandled;
    }

    /**
     * Releases ad resources and records the normal-exit page before finishing the activity.
     */
    private void exitApp() {
        cleanupAds();

        PageTracker.getInstance().trackPage(CalmedexApplication.appContext, "正常退出页");
        finish();
    }

    /**
     * The two cleanups are in separate try blocks, so the home wall is still cleared if the ad
     * button cleanup fails. Errors in the second block are ignored without logging.
     */
    private void cleanupAds() {
        try {
            TAdButtonGroup.instance(CalmedexApplication.getApp())
                    .removeAllAdButton();

            AdManager.release();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        try {
            HomeWallFactory.clearNativeView();
            HomeWallFactory.clearView();
        } catch (Exception e) {
        }
    }


    /**
     * Builds a warning dialog with a single button. Its listener is null, so a tap just closes the
     * dialog.
     */
    private Dialog createLowDiskDialog(Context context) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setIcon(R.drawable.icon_action);
        b.setTitle(getResources().getString(R.string.warning));
        b.setMessage(getResources().getString(R.string.low_disk_space));
        b.setPositiveButton(getResources().getString(R.string.i_know), null);
        Dialog d = b.create();
        return d;
    }

    /**
     * Passes the image URI to the PIP style screen as a string.
     */
    private void openPipStyle(Uri uri) {
        FlurryAgent.logEvent("pipmodel1BtnClicked");

        Intent intent = new Intent(this, PipStyleActivity.class);
        intent.putExtra("SelectedImageUri", uri.toString());
        startActivity(intent);
    }

    /**
     * Opens the PIP style screen only for a URI whose string is not empty. Errors are printed and
     * reported.
     */
    private void handlePipUri(Uri uri) {
        Log.v("url", uri.toString());
        if (uri != null) {
            try {
                if (uri.toString().length() > 0) {
                    openPipStyle(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

    }

    /**
     * A null result intent, or a result without a data URI, does nothing.
     */
    private void handlePickResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                Log.v("url", uri.toString());
                handlePipUri(uri);
            }
        }
    }

    private void handleCameraResult(int requestCode, int resultCode, Intent data) {
        // The returned intent is not read. The image is always taken from the fixed path
        // .tmp/capture.jpg under external storage.
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/.tmp/capture.jpg"));
        Log.v("url", uri.toString());
        try {
            openPipStyle(uri);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK )
        {
            Log.v("resultCode", resultCode + "");
            Log.v("requestCode", requestCode + "");

            resultReceived = true;
            switch (requestCode) {
                case 3021:
                    handlePickResult(requestCode, resultCode, data);

                    break;
                case 3022:
                    Uri proEditUri = data.getData();
                    if (proEditUri != null) {
                        Intent intent = new Intent(this, ProEditMainActivity.class);
                        intent.putExtra("uri", proEditUri.toString());
                        startActivity(intent);
                    }
                    break;
                case 3023:
                    handleCameraResult(requestCode, resultCode, data);
                    break;
                case 3024:
                    Uri tagUri = data.getData();
                    if (tagUri != null) {
                        Intent intent = new Intent(this, TTieZhiActivity.class);
                        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
                        intent.putExtra("KIMAGEURI", tagUri.toString());
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }

            if (NativeAdWrapper.nativeAdHandleResult(requestCode, resultCode, data, this)) {
                super.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    /**
     * A null or empty URL is ignored, and any Exception or Error while starting the browser is
     * swallowed.
     */
    private void openWebUrl(String url) {
        try {
            if (url != null && url.length() > 0) {
                Intent intent = new Intent(this, TWebBrowActivity.class);
                intent.putExtra("webUriString", url);
                startActivity(intent);
            }
        } catch (Exception | Error e) {

        }

    }

    /**
     * Each of the three tip updates below asks its source whether new content exists and sets the
     * matching badge on the pager adapter.
     */
    private void updateNewFunctionTip() {
        if (TProEditMainScrollView.hasNewFunction(this)) {
            pagerAdapter.setProEditNewTip(true);
        } else {
            pagerAdapter.setProEditNewTip(false);
        }
    }

    private void updateBeautyTip() {
        if (ResourceManager.hasNewBeautyTip()) {
            pagerAdapter.setBeautyNewTip(true);
        } else {
            pagerAdapter.setBeautyNewTip(false);
        }
    }

    private void updateCrazyTip() {
        if (ResourceManager.hasNewCrazyTip()) {
            pagerAdapter.setCrazyNewTip(true);
        } else {
            pagerAdapter.setCrazyNewTip(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            headView.animationMonkey();
        } catch (Throwable t) {
        }

        GeocoderFactory.resume(this);

        Log.v(TAG, TAG + " onResume isShowedFirstPaged" + showedFirstPage);

        // On the first resume, the pager reset and badge updates are delayed by 1000 ms. Later
        // resumes update the badges at once.
        if (!showedFirstPage) {
            showedFirstPage = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(0);
                    updateNewFunctionTip();
                    updateBeautyTip();
                    updateCrazyTip();
                }
            }, 1000);
        } else {
            updateNewFunctionTip();
            updateBeautyTip();
            updateCrazyTip();
        }

        try {
            // The ad button group is bound to this activity again on each resume. Its clicks open
            // in the in-app browser, and buttons hidden in onPause and onStop are shown again.
            TAdButtonGroup.instance(CalmedexApplication.getApp())
                    .setAcitivity(this);
            TAdButtonGroup.instance(CalmedexApplication.getApp())
                    .setOnAdButtonClcikedLisener(new TAdButtonGroup.OnAdButtonClickedLisener() {
                        @Override
                        public void onAdButtonClicked(String adurl) {
                            openWebUrl(adurl);
                        }
                    });
            TAdButtonGroup.instance(CalmedexApplication.getApp())
                    .request();
            TAdButtonGroup.instance(CalmedexApplication.getApp())
                    .resumeAllButtonShow();
        } catch (Throwable e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        try {
            OnlineMaterialManager.getInstance().refresh();
            PosterComposeProvider.getInstance().refresh();
            RecommendResManager.getInstance().refresh();
            OnlineResCache.getInstance().refresh();
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }

        try {
            // A home wall that is already loaded is recreated with no config and no load listener.
            // Otherwise, on high-resolution screens, it is created with DensityUtil's config and
            // this activity as the load listener.
            if (HomeWallFactory.IsHomawallLoaded) {
                HomeWallFactory.createHomeWallAdView(this, homeWallContainer, 1, null, null, this, 8);
            } else if (MaterialUrls.isHighResScreen(this)) {
                HomeWallFactory.createHomeWallAdView(this, homeWallContainer, 1, DensityUtil.getHomeWallConfig(), this, this, 8);
            }
            HomeWallFactory.startCirclePlay();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        PageTracker.getInstance().trackPage(CalmedexApplication.appContext, "首页");
        PageTracker.getInstance().trackEventKeyValue(CalmedexApplication.appContext, "事件监听", "首页", "onresume");

        // The code is reset only after routing, and pendingRouteData keeps its value.
        if (pendingRouteCode >= 0) {
            routeShortcut(pendingRouteCode, pendingRouteData);
            pendingRouteCode = -1;
        }

        if (funcListView != null) {
            // This one-shot listener loads row images after the next layout pass and then removes
            // itself. API 16 renamed the removal method, so both names are handled.
            funcListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    loadVisibleImages();

                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        funcListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        funcListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Any Throwable from routing is swallowed, so a bad code or subtype never crashes the home
     * screen.
     */
    private void routeShortcut(int type, String subtype) {
        try {
            routeFunction(type, subtype);
        } catch (Throwable t) {

        }
    }

    /**
     * Maps shortcut codes 200 to 221 to features, and any other code does nothing. For most image
     * features, a pending image opens the editor directly with direct share on, and the pending
     * image is then cleared. Without a pending image, the photo selector opens for that function
     * with direct share.
     */
    private void routeFunction(int type, String subtype) {
        int sourceId = -1;
        if (type == 200) {
            OnObroRaClicked(null);
        } else if (type == 201) {
            OnCollageBtnClicked(null);
        } else if (type == 202) {
            openSecretAlbum();
        } else if (type == 203) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                Intent intent = new Intent(this, ProEditNewBorderActivity.class);
                intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
                intent.putExtra("KIMAGEURL", pendingImageUri);
                intent.putExtra(ProEditNewBorderActivity.directShareExtra, true);
                hasPendingImage = false;
                pendingImageUri = "";
                startActivity(intent);
            } else {
                openProEdit(ProEditFunType.ProEdit_Border, true);
            }

        } else if (type == 204) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                Intent intent = new Intent(this, TTieZhiActivity.class);
                intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
                intent.putExtra("KIMAGEURI", pendingImageUri);
                intent.putExtra(TTieZhiActivity.directShareExtra, true);
                hasPendingImage = false;
                pendingImageUri = "";
                startActivity(intent);
            } else {
                openProEdit(ProEditFunType.ProEdit_Sketch, true);
            }
        } else if (type == 205) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                Intent intent = new Intent(this, PipStyleActivity.class);
                intent.putExtra("SelectedImageUri", pendingImageUri);

                if (subtype != null && !subtype.isEmpty()) {
                    intent.putExtra("SelectedInfoId", subtype);
                }

                hasPendingImage = false;
                pendingImageUri = "";
                startActivity(intent);
            } else {
                pipAlbumBtnClicked(null);
            }
        } else if (type == 206) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                Intent intent = new Intent(this, ProEditFontActivity.class);
                intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
                intent.putExtra("KIMAGEURL", pendingImageUri);
                intent.putExtra(ProEditFontActivity.directShareExtra, true);
                hasPendingImage = false;
                pendingImageUri = "";
                startActivity(intent);
            } else {
                openProEdit(ProEditFunType.ProEdit_Font, true);
            }

        } else if (type == 207) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                Intent intent = new Intent(this, ProEditFilterActivity.class);
                intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
                intent.putExtra("KIMAGEURI", pendingImageUri);
                intent.putExtra(ProEditFilterActivity.directShareExtra, true);
                hasPendingImage = false;
                pendingImageUri = "";
                startActivity(intent);
            } else {
                openProEdit(ProEditFunType.ProEdit_Filter, true);
            }
        } else if (type == 208) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                Intent intent = new Intent(this, ProEditMosaicActivity.class);
                // Codes 208 and 214 both open ProEditMosaicActivity. The mosaic-mode extra is
                // false for 208 and true for 214, and their picker fallbacks are ProEdit_Draw and
                // ProEdit_Mosaic.
                intent.putExtra(ProEditMosaicActivity.mosaicModeExtra, false);
                intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
                intent.putExtra("KIMAGEURI", pendingImageUri.toString());
                intent.putExtra(ProEditMosaicActivity.directShareExtra, true);
                hasPendingImage = false;
                pendingImageUri = "";
                startActivity(intent);
            } else {
                openProEdit(ProEditFunType.ProEdit_Draw, true);
            }
        } else if (type == 209) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                Intent intent = new Intent(this, ProEditZongYiActivity.class);
                intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
                intent.putExtra("KIMAGEURI", pendingImageUri);
                intent.putExtra(ProEditZongYiActivity.directShareExtra, true);
                hasPendingImage = false;
                pendingImageUri = "";
                startActivity(intent);
            } else {
                openProEdit(ProEditFunType.ProEdit_Zimu, true);
            }
        } else if (type == 210) {
            openProEdit(ProEditFunType.ProEdit_Wordinword, true);
        } else if (type == 211) {
            openBeautyCamera(false);
        } else if (type == 212) {
            openMakeupLook(subtype);
        } else if (type == 213) {
            // For code 213, a null or non-numeric subtype leaves sourceId at -1, and that value is
            // still passed to the video sticker launcher with request 5200.
            try {
                sourceId = Integer.parseInt(subtype);
            } catch (Throwable e) {

            }
            StickerActivityCameraNew.launchVideoStickerWithResId(this, sourceId, 5200);
        } else if (type == 214) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                Intent intent = new Intent(this, ProEditMosaicActivity.class);
                intent.putExtra(ProEditMosaicActivity.mosaicModeExtra, true);
                intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
                intent.putExtra("KIMAGEURI", pendingImageUri);
                intent.putExtra(ProEditMosaicActivity.directShareExtra, true);
                hasPendingImage = false;
                pendingImageUri = "";
                startActivity(intent);
            } else {
                openProEdit(ProEditFunType.ProEdit_Mosaic, true);
            }
        } else if (type == 215) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                Intent intent = new Intent(this, ProEditCropActivity.class);
                intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
                intent.putExtra("KIMAGEURI", pendingImageUri);
                intent.putExtra(ProEditCropActivity.directShareExtra, true);
                hasPendingImage = false;
                pendingImageUri = "";
                startActivity(intent);
            } else {
                openProEdit(ProEditFunType.ProEdit_Edit, true);
            }
        } else if (type == 216) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                Intent intent = new Intent(this, ProEditAdjustActivity.class);
                intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
                intent.putExtra("KIMAGEURI", pendingImageUri);
                intent.putExtra(ProEditAdjustActivity.directShareExtra, true);
                hasPendingImage = false;
                pendingImageUri = "";
                startActivity(intent);
            } else {
                openProEdit(ProEditFunType.ProEdit_Adjust, true);
            }

        } else if (type == 217) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                // The light pen needs a downloaded native library, so checkLightPen decides
                // between loading it and offering the download. The pending image is cleared right
                // away, even if the editor never opens.
                checkLightPen(false, pendingImageUri);
                hasPendingImage = false;
                pendingImageUri = "";
            } else {
                checkLightPen(true, "");
            }
        } else if (type == 218) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                Intent intent = new Intent(this, ProEditTagActivity.class);
                // The tag editor gets the pending URI under two keys, selectedImageUri and
                // KIMAGEURI.
                intent.putExtra(ProEditTagActivity.selectedImageUri, pendingImageUri);
                intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
                intent.putExtra("KIMAGEURI", pendingImageUri);
                intent.putExtra(ProEditTagActivity.directShare, true);
                hasPendingImage = false;
                pendingImageUri = "";
                startActivity(intent);
            } else {
                openProEdit(ProEditFunType.ProEdit_Tag, true);
            }

        } else if (type == 219) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                Intent intent = new Intent(this, ProEditStretchActicity.class);
                intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
                intent.putExtra("KIMAGEURI", pendingImageUri);
                intent.putExtra(ProEditStretchActicity.directShareExtra, true);
                hasPendingImage = false;
                pendingImageUri = "";
                startActivity(intent);
            } else {
                openProEdit(ProEditFunType.ProEdit_Stretch, true);
            }
        } else if (type == 220) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                Intent intent = new Intent(this, ProEditSlimBodyActivity.class);
                intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
                intent.putExtra("KIMAGEURI", pendingImageUri);
                intent.putExtra(ProEditSlimBodyActivity.directShareExtra, true);
                hasPendingImage = false;
                pendingImageUri = "";
                startActivity(intent);
            } else {
                openProEdit(ProEditFunType.ProEdit_SlimBody, true);
            }
        } else if (type == 221) {
            if (hasPendingImage && pendingImageUri != null &&
                    !pendingImageUri.isEmpty()) {
                Intent intent = new Intent(this, PrismaHandleActivity.class);
                intent.putExtra(PrismaHandleActivity.sourceTypeExtra, 1);
                intent.putExtra(PrismaHandleActivity.directShareExtra, true);
                intent.putExtra(PrismaHandleActivity.fromCameraExtra, false);
                intent.putExtra(PrismaHandleActivity.imageUriExtra, pendingImageUri);
                hasPendingImage = false;
                pendingImageUri = "";
                sourceId = -1;
                // A numeric subtype becomes the style source id, for example "12" becomes 12. A
                // null, empty or non-numeric subtype gives -1.
                if (subtype != null && !subtype.isEmpty()) {
                    try {
                        sourceId = Integer.parseInt(subtype);
                    } catch (NumberFormatException e) {
                        sourceId = -1;
                    }
                }
                intent.putExtra("sourceId", sourceId);
                startActivity(intent);
            } else {
                // Without a pending image, the camera launches with request 3012 and the raw
                // subtype string.
                PrismaCameraNoGpuActivity.launchWithSource(this, 3012, subtype);
            }
        }
    }


    /**
     * Treats the subtype as a numeric pack id. If the makeup config exists, every item in every
     * category is checked, skipping null items and id 0, and an installed item with a matching id
     * opens the camera. If no installed match is found, or the config is missing, or parsing
     * throws (for example for a non-numeric subtype), the looks gallery opens instead.
     */
    public void openMakeupLook(String subtype) {
        Log.e(TAG, subtype);

        lookShowPending = true;

        try {
            int sourceId = Integer.parseInt(subtype);
            if (MakeUpCategoryManager.getInstance().hasConfig("GroupsInfo.json")) {
                ArrayList<PackCategory> l = MakeUpCategoryManager
                        .getInstance().getCategories();

                // When the config exists but its category list is null, neither screen is opened.
                if (l != null) {
                    boolean findCrazy = false;
                    for (PackCategory category : l) {
                        if (category != null && category.getItems() != null) {

                            for (PackItem item : category.getItems()) {
                                if (item != null && item.getId() != 0) {

                                    if (item.getId() == sourceId) {
                                        boolean hasInstalled = MakeUpCategoryManager.getInstance().isInstalled(item);
                                        findCrazy = hasInstalled;

                                        if (hasInstalled) {
                                            openCrazyCamera(item);
                                        }
                                    }
                                }
                            }

                        }

                    }

                    if (!findCrazy) {
                        lookShowPending = true;
                        openMakeupCrazy(subtype);
                    }
                }
            } else {
                lookShowPending = true;
                openMakeupCrazy(subtype);
            }

        } catch (Exception e1) {
            lookShowPending = true;
            openMakeupCrazy(subtype);
        }
    }

    private void openMakeupCrazy(String subtype) {
        Intent intent = new Intent(this, MakeUpCrazyCrossDressLooksShowActivity.class);
        // The selected look is passed only when the subtype is non-empty. Otherwise the gallery
        // opens with nothing selected.
        if (subtype != null && subtype.length() > 0) {
            intent.putExtra("selectedLook", subtype);
        }

        startActivity(intent);
    }

    private void openCrazyCamera(PackItem item) {
        // Items with an id below 9 are marked dizzy. For example, id 5 gives true and id 12 gives
        // false.
        boolean isDizzy = item.getId() < 9;

        int cameraRequestCode = 1111;

        Intent intent = new Intent(this, ActivityCameraNew.class);
        intent.putExtra("isCrazy", true);

        intent.putExtra(ActivityCameraNew.captureStateExtra, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);

        intent.putExtra("CrazyCrossName", item.getNameCn());
        intent.putExtra("CrazyCrossGroupName", item.getTag());
        intent.putExtra("isDizzy", isDizzy);
        // Starts the camera in photo mode with the item's Chinese name and tag, for a result with
        // request code 1111.
        startActivityForResult(intent, cameraRequestCode);

    }

    /**
     * Loads the "home" config 500 ms later and gives its links and actions to homeLinkListener.
     * onStop cancels loads that are still running.
     */
    private void loadHomeLinks() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConfigLoader.load(CalmedexActivity.this, "home", homeLinkListener);
            }
        }, 500);
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");

        try {
            headView.viewStoped();
        } catch (Throwable t) {

        }

        try {
            isInBackground = !ApplicationState.isAppOnForeground(this);
            if (isInBackground) {
                FotoAdMediationDB.setUserRecord(getApplicationContext(), -1);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        ConfigLoader.cancel(this);

        try {
            TAdButtonGroup.instance(CalmedexApplication.getApp())
                    .stopAllButtonShow();
        } catch (Exception E) {
            E.printStackTrace();
            Crashlytics.logException(E);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        FlurryAgent.setLogEnabled(false);

        boolean didAlertDisplayed = false;
        if (!firstStart) {
            if (!resultReceived) {
                didAlertDisplayed = FotoAdFactory.displayInterstitial(this, true);
            } else {
                resultReceived = false;
            }
        } else {
            firstStart = false;
        }

        if (!guideDownloadStarted) {
            int open_times = PreferenceHelper.getInt("APP_OPEN_TIME", 0);
            if (open_times > 2 && !didAlertDisplayed) {
                showInterstitialAd();
                loadHomeLinks();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GeocoderFactory.pause(this);

        PageTracker.getInstance().trackEventKeyValue(CalmedexApplication.appContext, "事件监听", "首页", "onpause");
        Log.i(TAG, "onPause");
        try {
            TAdButtonGroup.instance(CalmedexApplication.getApp())
                    .stopAllButtonShow();
            HomeWallFactory.stopCirclePlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests an alert ad under the key "calmedex". The result arrives later through onAlertAd on
     * this listener.
     */
    public void showInterstitialAd() {
        try {
            interstitialAd = new AlertAdManager(this, "calmedex");
            interstitialAd.requestAd(this);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    @Override
    public void onAlertAd(AlertAdItem item) {
        if (item != null) {
            String json = AlertAdItem.toJson(item);
            if (json != null) {
                Intent intent = new Intent(this, TAlertAdActivity.class);
                intent.putExtra("alertItemJson", json);
                startActivity(intent);
            }
        }

    }


    @Override
    public void onItemClicked(View view, String itemStr) {
        PageTracker.log("HOMEBUTTON_CLICK",
                itemStr);
        headView.tipView.setVisibility(View.GONE);
        if (itemStr.compareTo("insta_mag") == 0) {
            FotoCustomReport
                    .addStringToArray(
                            FotoCustomReport.userUsedFunction,
                            "obrora");
            this.OnObroRaClicked(view);
        } else if (itemStr.compareTo("collage") == 0) {
            FotoCustomReport
                    .addStringToArray(
                            FotoCustomReport.userUsedFunction,
                            "collage");
            this.OnCollageBtnClicked(view);
        } else if (itemStr.compareTo("tagtag") == 0) {

            FotoCustomReport
                    .addStringToArray(
                            FotoCustomReport.userUsedFunction,
                            "tagtag");

            StickerActivityCameraNew.launchVideoSticker(this, 5200);
        } else if (itemStr.compareTo("pip") == 0) {
            FotoCustomReport
                    .addStringToArray(
                            FotoCustomReport.userUsedFunction,
                            "pip");
            this.pipAlbumBtnClicked(view);
        } else if (itemStr.compareTo("prisma") == 0) {
            FotoCustomReport
                    .addStringToArray(
                            FotoCustomReport.userUsedFunction,
                            "prisma");
            openPrismaCamera();

        } else if (itemStr.compareTo("proedit") == 0) {
            FotoCustomReport
                    .addStringToArray(
                            FotoCustomReport.userUsedFunction,
                            "proedit");
            this.OnAviaryBtnClicked(view);
        } else if (itemStr.compareTo("material") == 0) {
            FotoCustomReport
                    .addStringToArray(
                            FotoCustomReport.userUsedFunction,
                            "material");
            this.OnMaterialBtnClicked(view);
        } else if (itemStr.compareTo("secret_album") == 0) {
            FotoCustomReport
                    .addStringToArray(
                            FotoCustomReport.userUsedFunction,
                            "secretalbum");
            this.openSecretAlbum();

            // Stores that the secret album has been used, in the CalmedexActivityPreferrnces
            // preference file.
            PreferenceHelper.putBooleanInFile(getApplicationContext(), "CalmedexActivityPreferrnces", "secretalbum_used", true);
        } else if (itemStr.compareTo("instabeauty") == 0) {
            FotoCustomReport
                    .addStringToArray(
                            FotoCustomReport.userUsedFunction,
                            "instabeauty");
            this.openBeautyCamera(false);
            PreferenceHelper.putBooleanInFile(getApplicationContext(), "CalmedexActivityPreferrnces", "instabeauty_used", true);
            FlurryAgent.logEvent("instaBeautyClicked");
        }

        if (itemStr.compareTo("next_page") == 0) {
            pager.setCurrentItem(1);
        }

        if (itemStr.compareTo("prev_page") == 0) {
            pager.setCurrentItem(0);
        }
    }

    private void openPrismaCamera() {
        try {
            // Tries to build a GL camera view and ignores any failure. The camera then launches
            // with request 3012 whatever the outcome.
            BeautyCameraGLSurfaceView beautyCameraGLSurfaceView = new BeautyCameraGLSurfaceView(this);
        } catch (Throwable t) {

        }
        PrismaCameraNoGpuActivity.launch(this, 3012);
    }


    /**
     * Picks a camera screen from three checks: SDK level 15 or above, whether a GL view can be
     * built, and the stored realtime setting. Newer devices with GL and realtime on get
     * ActivityCameraNew, or its makeup variant when isCake is true. With realtime off, any device
     * gets the non-realtime camera, and the remaining case gets the older realtime camera. For
     * example, SDK 14 with realtime on opens ActivityCamera with request 1111.
     */
    private void openBeautyCamera(boolean isCake) {
        int cameraRequestCode;
        int version = Build.VERSION.SDK_INT;


        boolean isSupportHighCamera = version >= 15;

        boolean isRealTime = PreferenceHelper.getBoolean(PreferenceHelper.KEY_REALTIME, this, true);

        boolean isSupportGPUImage;
        try {
            // If the constructor throws any Exception or Error, the device is treated as lacking
            // GPU image support.
            BeautyCameraGLSurfaceView beautyCameraGLSurfaceView = new BeautyCameraGLSurfaceView(this);
            isSupportGPUImage = true;
        } catch (Exception | Error e) {
            isSupportGPUImage =false;
        }


        if (!isSupportHighCamera || !isSupportGPUImage) {
            if (isRealTime) {
                cameraRequestCode = 1111;
                ActivityCamera.launch(this, cameraRequestCode);
            } else {
                cameraRequestCode = 1112;
                ActivityCameraNoRealtime.launch(this, cameraRequestCode);
            }
        } else {
            if (isRealTime) {
                cameraRequestCode = 1111;
                if (isCake) {
                    ActivityCameraNew.launchMakeup(this, true, cameraRequestCode);
                } else {
                    ActivityCameraNew.launch(this, cameraRequestCode);
                }
            } else {
                cameraRequestCode = 1112;
                ActivityCameraNoRealtime.launch(this, cameraRequestCode);
            }
        }

    }

    @Override
    public void onHomeWallReceived(Size size) {

    }

    @Override
    public void onHomeWallLoadfailed() {

    }

    @Override
    public void onHomeWallClicked(String url) {
        Intent intent = new Intent(this, TWebBrowActivity.class);
        intent.putExtra("webUriString", url);
        startActivity(intent);
        FlurryAgent.logEvent("FotoRus_HomeWallClicked");
    }

    /**
     * Reads a preference file named for the app version. Only when its "activity" value is
     * "GuideViewActivity" are its flags read and then reset, so a guide's request is handled once.
     * The method returns true only when a download is needed, the stored app name matches the
     * guide package (ignoring case), that package is not installed, and the silent download has
     * been started.
     */
    public boolean checkGuideInstall() {
        boolean isGuideInstall = false;

        SharedPreferences myPrefs = getSharedPreferences("isGuideNeedInstallApp_" + ResourceManager.appVersion, MODE_PRIVATE);

        String strResult = myPrefs.getString("activity", "");

        if ("GuideViewActivity".equals(strResult)) {
            needDownloadApp = myPrefs.getBoolean("isNeedDownloadApp", true);
            String presentAppName = myPrefs.getString("PresentAppName", "");

            SharedPreferences.Editor editor = myPrefs.edit();
            editor.putString("activity", "no");
            editor.putString("PresentAppName", "");
            editor.putBoolean("isNeedDownloadApp", false);
            editor.apply();

            if (needDownloadApp) {
                if (presentAppName.compareToIgnoreCase(AppConstants2.GUIDE_APP_PACKAGE) == 0) {
                    //check app installed
                    if (!DensityUtil.isAppInstalled(this, AppConstants2.GUIDE_APP_PACKAGE)) {
                        downloadMeiMengApp(true);
                        isGuideInstall = true;
                    }
                }
            }
        }

        return isGuideInstall;
    }


    /**
     * Holds -1 until a download is queued. After that it holds the id returned by
     * DownloadManager.enqueue.
     */
    long downloadTaskId = -1;


    /**
     * A main-thread handler. handleMessage adds nothing to the default, and the handler is used
     * only to post the download poller.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    DownloadPoller progressPoller = new DownloadPoller();
    /**
     * Delay between download status polls, in milliseconds.
     */
    int pollIntervalMs = 1000;


    @SuppressLint("NewApi")
    public void downloadMeiMengApp(boolean silent) {

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        try {
            Uri url = Uri.parse("https://ad.apps.fm/EOEJFNbiAV1uJ3Am1boaCwPB6WEzBdlyL36ols3y74nvQMGv5ek5uhfXgwwOUiP7MGcNC4pxAGk1iARQTbpfflSuveM8DuAjKl_eq_n-HvA");
            DownloadManager.Request request = new DownloadManager.Request(url);
            request.setTitle("美萌");
            request.setDestinationUri(buildDownloadUri("MeiMeng.apk"));

            // Allows media scanning only where BitmapRecycler reports that it is supported.
            if (BitmapRecycler.supportsMediaScanner()) {
                request.allowScanningByMediaScanner();
            }
            request.setMimeType("application/cn.trinea.download.file");

            // enqueue returns the id that the poller and the receiver compare against.
            downloadTaskId = downloadManager.enqueue(request);

            PreferenceHelper.putLong("SYSTEM_DOWNLOADTASK_ID", downloadTaskId);
            FlurryAgent.logEvent("fotorus_guide_start_dowmload");
            Toast.makeText(this, "美萌开始下载", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // keeps monitoring persistent downloads
        scheduleDownloadPoll(downloadTaskId);
    }

    /**
     * Builds a file URI under download on external storage. It creates that folder first if it is
     * missing, because DownloadManager writes straight to the destination.
     */
    private Uri buildDownloadUri(String name) {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(Environment.getExternalStorageDirectory()
                .getAbsolutePath());
        pathBuilder.append("/");
        pathBuilder.append("download");

        File filePath = new File(pathBuilder.toString());
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        return Uri.fromFile(new File(filePath, name));
    }

    @Override
    public void onTokenReceived(String token) {
        boolean isGoogle = PushManager.isGoogleService();

        if (isGoogle) {
            HeartBeatAsyncTask.beat(getApplicationContext(), true);
        }
    }


    /**
     * A self-reposting status check. Each run queries the download and posts itself again after
     * pollIntervalMs while downloadId is not -1. queryDownloadStatus sets -1 on success or
     * failure, which stops the loop. For example, a running download is checked again after 1000
     * ms, and a finished one is not.
     */
    class DownloadPoller implements Runnable {

        public long downloadId;

        @Override
        public void run() {
            try {
                // Any Exception from the query is printed, and the loop goes on.
                queryDownloadStatus(downloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (downloadId != -1) {
                downloadHandler.postDelayed(progressPoller, pollIntervalMs);
            }

        }
    }

    /**
     * Does nothing for an id of -1, so a failed enqueue never starts polling.
     */
    private void scheduleDownloadPoll(long downloadId) {
        if (downloadId != -1) {
            progressPoller.downloadId = downloadId;
            downloadHandler.postDelayed(progressPoller, pollIntervalMs);
        }

    }


    /**
     * A null cursor only shows a toast. A cursor with no rows is closed and polling goes on,
     * because the id is left unchanged. Otherwise the row's columns are logged, and a status of
     * SUCCESSFUL or FAILED stops the poller.
     */
    private void queryDownloadStatus(long downloadId) {
        Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (c == null) {
            Toast.makeText(this, "Download not found!", Toast.LENGTH_LONG).show();
        } else {
            if (!c.moveToFirst()) {
                c.close();
                return;
            }

            Log.d(TAG,
                    "Column_id : "
                            + c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
            Log.d(TAG,
                    "Column_bytes_downloaded so far : "
                            + c.getLong(c
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            Log.d(TAG,
                    "Column last modified timestamp : "
                            + c.getLong(c
                            .getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
            Log.d(TAG, "Column local uri : "
                    + c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            Log.d(TAG, "Column statue : "
                    + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
            Log.d(TAG, "Column reason : "
                    + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));

            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                progressPoller.downloadId = -1;
            }

            c.close();
        }
    }

    /**
     * Loads the light pen native library if ResourceDownloader reports a non-empty path for it.
     * After a successful load, it opens the photo selector or the editor on the given image. If
     * the load throws, nothing opens. If no path is known, the download dialog is offered instead.
     */
    private void checkLightPen(boolean showSelectPhoto, String selectedImageUri) {

        boolean downloaded = ResourceDownloader.getInstance(this).isDownloaded();

        String path = null;
        if (ResourceDownloader.getInstance(this).hasResource(ResourceDownloader.LIGHT_PEN)) {
            path = ResourceDownloader.getInstance(this).getResourcePath(ResourceDownloader.LIGHT_PEN);
        }
        if (path != null && path.length() > 0) {
            //download already, load
            boolean libLoaded = false;
            try {
                System.load(path);
                libLoaded = true;
            } catch (Throwable e) {
            }
            if (libLoaded) {
                if (showSelectPhoto) {
                    openProEdit(ProEditFunType.ProEdit_Light, true);
                } else {
                    openLightPenEditor(Uri.parse(selectedImageUri));
                }
            }
        } else {
            //not downloaded yet, offer the download
            showLightPenDialog(downloaded, showSelectPhoto, selectedImageUri);
        }

    }

    /**
     * The dialog uses English text unless DensityUtil reports Chinese. It cannot be cancelled by
     * back, Get starts the download, and Cancel just closes it.
     */
    private void showLightPenDialog(boolean downloaded, final boolean selectPhoto, final String selectedImage) {
        String msg = "Download LightPen (1.1M) to get this amazing feature!";
        String btnGet = "Get";
        String btnCancel = "Cancel";

        if (DensityUtil.isChineseLanguage()) {
            btnCancel = "取消";
            btnGet = "下载";
            msg = "下载“荧光笔”功能包（1.1M），获得新技能！";
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.tiezhi_tip))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(btnGet,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                downloadLightPen(selectPhoto, selectedImage);

                            }
                        })
                .setNegativeButton(btnCancel,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // cancel
                            }
                        });

        builder.create().show();
    }

    /**
     * Sets a callback on the shared ResourceDownloader and then starts the download. On success,
     * the library at the reported path is loaded and the same choice as checkLightPen follows. A
     * null or empty path, or a failed load, does nothing. A failed download shows a toast through
     * the application context.
     */
    private void downloadLightPen(final boolean selectPhoto, final String selectedImage) {
        ResourceDownloader.getInstance(this).setCallback(new ResourceDownloader.Callback() {
            @Override
            public void onDownloaded(String fullPath) {
                if (fullPath != null && fullPath.length() > 0) {
                    boolean libLoaded = false;
                    try {
                        System.load(fullPath);
                        libLoaded = true;
                    } catch (Throwable e) {
                    }

                    if (libLoaded) {
                        if (selectPhoto) {
                            openProEdit(ProEditFunType.ProEdit_Light, true);
                        } else {
                            Uri uri = Uri.parse(selectedImage);
                            openLightPenEditor(uri);
                        }
                    }
                }

            }

            @Override
            public void onDownloadFailed() {
                Toast.makeText(
                        CalmedexApplication.appContext,
                        CalmedexApplication.appContext.getResources().getString(R.string.download_failed),
                        Toast.LENGTH_SHORT).show();
            }

        });
        ResourceDownloader.getInstance(this).startDownload(true);
    }

    /**
     * The image must first load into the edit session. A null result or an IOException stops here.
     * The editor also needs penLightSource.jpg in the app's files folder; when it exists, the
     * light pen activity starts with request code 7 and no transition animation, and otherwise
     * nothing opens.
     */
    private void openLightPenEditor(Uri uri) {
        try {
            if (EditSessionManager.getInstance().loadImage(this, uri) == null) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        String lightPenSourcePath = getFilesDir().getAbsolutePath() + "/penlighting/penLightSource.jpg";
        File lightPenSourceP = new File(lightPenSourcePath);

        if (lightPenSourceP.exists()) {
            Intent newEditIntent = new Intent(this,
                    ProEditLightPenActivity.class);
            newEditIntent.putExtra(ProEditLightPenActivity.DIRECT_SHARE, true);
            startActivityForResult(newEditIntent, 7);
            overridePendingTransition(0, 0);
        }

    }
}
