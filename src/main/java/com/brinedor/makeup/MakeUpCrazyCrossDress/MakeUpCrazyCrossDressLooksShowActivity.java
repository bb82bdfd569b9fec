/*
 * Shows downloadable makeup look packs grouped by category, with a horizontal tab strip kept in
 * step with a ViewPager of list fragments. onCreate puts up a touch-blocking waiting overlay and
 * requests the category JSON. When the request finishes, or fails but a saved copy exists, the
 * groups list is replaced, the adapter refreshed and one tab built per group. Tab clicks and page
 * swipes both move selectedTab and scroll the strip so the chosen tab stays visible. Each page's
 * download listener reports back here: a finished download opens a camera activity, and update or
 * rate requests open dialogs.
 */
package com.brinedor.makeup.MakeUpCrazyCrossDress;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.appInfo.FDeviceInfos;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCamera;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.makeup.materialdownloadmodel.MaterialDownloadManager;
import com.brinedor.makeup.materialdownloadview.MaterialDownloadCell;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.application.CalmedexApplication;

import io.monsterx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

import unnamed.ImageWorker;
import unnamed.RateUnlockHelper;
import unnamed.AppConstants2;
import unnamed.DensityUtil;
import unnamed.PageTracker;
import unnamed.RatingDialog;
import unnamed.MakeUpCategoryManager;
import unnamed.PackCategory;
import unnamed.PackItem;
import unnamed.PreferenceHelper;
import unnamed.CustomDialog;

public class MakeUpCrazyCrossDressLooksShowActivity extends FullscreenActivity implements DialogInterface.OnKeyListener {
    private ViewPager viewPager;
    /**
     * Tab currently shown as selected. The tab click handler and onPageSelected both read and
     * replace it, so at most one tab is marked selected.
     */
    private CrazyCrossDressTabButton selectedTab;
    private LinearLayout tabContainer;
    private LooksPagerAdapter pagerAdapter;
    private FrameLayout noNetworkLayout;
    private FrameLayout waitingContainer;
    private ImageWorker imageCacheHelper;
    private HorizontalScrollView tabScroll;
    private ImageView noNetworkImage;

    /**
     * Receives the item list of the last page built by getItem.
     */
    private ArrayList<PackItem> currentItems = new ArrayList<PackItem>();
    /**
     * Category list behind both the pager and the tabs. loadGroups replaces it whole, so page
     * positions and tab child indices match only while both were built from the same list.
     */
    ArrayList<PackCategory> groups = new ArrayList<PackCategory>();

    /**
     * Fragments keyed by page position. getItem adds an entry and destroyItem removes it, so it
     * holds only the pages the adapter currently keeps.
     */
    Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = R.color.foreground_material_dark;

        this.setContentView(layoutId);

        noNetworkLayout = (FrameLayout) findViewById(com.calmedex.activity.R.id.nonetwork);
        tabContainer = (LinearLayout) findViewById(com.calmedex.activity.R.id.tablinearout);
        noNetworkImage = (ImageView) findViewById(com.calmedex.activity.R.id.nonetworkimage);

        waitingContainer = (FrameLayout) findViewById(com.calmedex.activity.R.id.waittingcontainer);
        // The overlay consumes every touch, so the screen beneath cannot be used while it is
        // visible.
        waitingContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Without a network the no-network image is swapped before anything else. The layout
        // holding it is shown only if the groups file turns out to be missing.
        if (!DensityUtil.isNetworkAvailable()) {
            noNetworkImage.setImageResource(com.calmedex.activity.R.drawable.gr_notnetwork_en);
        }

        // The overlay is reset to GONE and then made visible. It stays visible until one of the
        // loadGroups callbacks calls hideWaiting.
        waitingContainer.setVisibility(View.GONE);
        showWaiting();

        // The adapter must exist before loadGroups, because its callbacks call
        // pagerAdapter.notifyDataSetChanged.
        initViewPager();
        loadGroups(); //加载大咖改妆相关的文件

        // tabScroll is looked up only after the request starts. scrollTabIntoView does nothing
        // while it is still null.
        tabScroll = (HorizontalScrollView) findViewById(com.calmedex.activity.R.id.tabScroll);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.getInstance().logEvent(CalmedexApplication.appContext, "事件监听", "百变大咖页面", "onpause");
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void initViewPager() {
        pagerAdapter = new LooksPagerAdapter(getSupportFragmentManager());
        pagerAdapter.notifyDataSetChanged();
        viewPager = (ViewPager) findViewById(com.calmedex.activity.R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int i) {
            }

            public void onPageScrolled(int i, float v, int i2) {
            }

            // Swiping selects the tab at the same child index as the page. This works because
            // addTabs adds tabs in the order of groups.
            public void onPageSelected(int position) {
                if (selectedTab != null)
                    selectedTab.setSelected(false);

                // Before any tabs exist, the page change only clears the old selection.
                if (tabContainer.getChildCount() > 0) {
                    selectedTab = (CrazyCrossDressTabButton) tabContainer.getChildAt(position);

                    selectedTab.setSelected(true);

                    scrollTabIntoView(selectedTab);
                }
            }
        });
    }

    /**
     * Takes the tab's offset from the strip's current scroll position. Example with a 1080px
     * screen and 240px tabs: a tab at left 1000 with scrollX 0 has offset 1000. That lies between
     * 600 (1080-480) and 1320 (1080+240), so the strip scrolls to 1000-1080+480 = 400. The tab
     * then sits at 600..840 on screen, with one tab width of room after it.
     */
    private void scrollTabIntoView(View view) {
        if (tabScroll != null) {

            int screenW = DensityUtil.getScreenWidth(CalmedexApplication.appContext);
            int viewBeginPoint = view.getLeft();

            int viewWidth = view.getWidth();
            int viewLeftPointX = tabScroll.getScrollX();

            // This branch covers a tab near or past the right edge. It leaves two tab widths
            // between the tab's left side and the screen's right edge.
            if (viewBeginPoint - viewLeftPointX > (screenW - viewWidth * 2) && viewBeginPoint - viewLeftPointX < (screenW + viewWidth)) {
                tabScroll.smoothScrollTo(viewBeginPoint - screenW + viewWidth * 2, view.getTop());
            }

            // This branch covers a tab near or just past the left edge (offset from -width up to,
            // but not including, width): the strip scrolls so one tab width shows before it.
            if (viewBeginPoint - viewLeftPointX < viewWidth && (viewBeginPoint - viewLeftPointX >= -view.getWidth())) {
                tabScroll.smoothScrollTo(viewBeginPoint - viewWidth, view.getTop());
            }
        }
    }

    // adds one tab button per group and selects the first one
    private void addTabs(ArrayList groups) {
        int i = 0;

        for (PackCategory group : (ArrayList<PackCategory>) groups) {
            ++i;
            View tabView = createTabButton(group);
            int screenW = DensityUtil.dpToPx(this.getApplicationContext(), 80.0F);
            int screenh = DensityUtil.dpToPx(this.getApplicationContext(), 44.0F);
            LinearLayout.LayoutParams thumbParam = new LinearLayout.LayoutParams(screenW, screenh);

            tabContainer.addView(tabView, thumbParam);
            if (i == 1) {
                tabView.callOnClick();
                selectedTab = (CrazyCrossDressTabButton) tabView;
            }
        }
    }

    /**
     * The tag holds the group id, boxed as an Integer. The click handler casts it back to find the
     * group's page.
     */
    private View createTabButton(PackCategory group) {
        CrazyCrossDressTabButton btn = new CrazyCrossDressTabButton(this.getApplicationContext());
        btn.setTag(group.getId());
        btn.setData(group);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clicking the tab that is already selected only logs a message.
                if (selectedTab != view) {
                    int id = (Integer) (view.getTag());

                    int index = 0;
                    // The page index is the group's position in groups. Groups with a null name
                    // are never matched but still count toward the index. If no group matches the
                    // id, the page stays put and the tab is still marked selected.
                    for (PackCategory group : groups) {
                        if (group.getName() == null || group.getId() != id) {
                            index++;
                            continue;
                        }
                        if (viewPager != null) {
                            viewPager.setCurrentItem(index, true);
                        }
                        break;
                    }

                    if (selectedTab != null) {
                        selectedTab.setSelected(false);
                    }

                    selectedTab = (CrazyCrossDressTabButton) view;
                    selectedTab.setSelected(true);

                    scrollTabIntoView(selectedTab);
                } else {
                    Log.e("CrazyCrossDressTabButton", "select sample one");
                }
            }
        });
        return btn;
    }

    public void backBtnClicked(View view) {
        finish();
    }

    /**
     * The cache is built on first call and then reused by every page fragment. It keeps a disk
     * cache in PNG format and a memory cache set by setMemoryCacheSizePercent with 0.05.
     */
    private ImageWorker getImageCache() {
        if (null == imageCacheHelper) {
            ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(this, ImageCache.DEFAULT_DIR_NAME);
            cacheParams.diskCacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemoryCacheSizePercent(0.05f);

            imageCacheHelper = new ImageWorker(this, 320);
            imageCacheHelper.addImageCache(getSupportFragmentManager(), cacheParams);
        }
        return imageCacheHelper;
    }

    class LooksPagerAdapter extends FragmentPagerAdapter {

        public LooksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            CrazyCrossDressShowListFragment fragment = null;
            if (position < groups.size()) {
                currentItems = groups.get(position).getItems();
                fragment = CrazyCrossDressShowListFragment.newInstance(new MaterialDownloadCell.DownloadListener() {
                    @Override
                    public void onNeedUpdate() {
                        showUpdateDialog();
                    }

                    @Override
                    public void onNeedRate() {
                        showRateDialog(position);
                    }

                    @Override
                    public void onStartDownload() {
                        Log.i("itemDownload startDownload", position + "");
                    }

                    @Override
                    public void onDownloadFinished(Object item, boolean hadDownload, boolean canRate, MaterialDownloadManager.ErrorCode error) {
                        Log.i("itemDownload finish", position + "");
                        // The camera opens only when the item is downloaded and canRate is true.
                        // If not, a toast shows only when an error code other than NoneError was
                        // reported.
                        if (hadDownload && canRate) {
                            openCamera(item);
                        } else if (error != MaterialDownloadManager.ErrorCode.NoneError) {
                            Toast.makeText(MakeUpCrazyCrossDressLooksShowActivity.this, "Download Faild", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDownloadProgress(Object item, float progress) {
                        Log.i("itemDownload progress", position + "");
                    }
                }, getImageCache(), groups.get(position).getItems());
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String catName = "";
            if (position < groups.size()) {
                if (DensityUtil.isSimplifiedChinese()) {
                    catName = groups.get(position).getName();
                } else if (DensityUtil.isTraditionalChinese()) {
                    catName = groups.get(position).getName();
                } else {
                    catName = groups.get(position).getNameEn();
                }
            }

            return catName;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses an existing fragment without calling getItem again, so
            // the item list and cache are pushed into it here on every attach. A page the system
            // re-created has no listener either, and takes the one a new page gets.
            Object object = super.instantiateItem(container, position);
            CrazyCrossDressShowListFragment crazyCrossDressShowListFragment = null;

            if (object instanceof CrazyCrossDressShowListFragment) {
                crazyCrossDressShowListFragment = (CrazyCrossDressShowListFragment) object;
                crazyCrossDressShowListFragment.updateItems(groups.get(position).getItems(), getImageCache());
                if (crazyCrossDressShowListFragment.downloadListener == null) {
                    crazyCrossDressShowListFragment.downloadListener = ((CrazyCrossDressShowListFragment) getItem(position)).downloadListener;
                }
            }
            return crazyCrossDressShowListFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * The GPU camera needs SDK 15 or later, and constructing a BeautyCameraGLSurfaceView must not
     * throw. Catching Error as well as Exception sends any failure there to the older
     * ActivityCamera. Both paths use request code 1111.
     */
    private void openCamera(Object item) {
        boolean bDizzy = false;

        boolean isSupportGPU = false;
        if (Build.VERSION.SDK_INT >= 15) {
            isSupportGPU = true;
        }

        boolean isSupportGPUCamera = false;
        try {
            new BeautyCameraGLSurfaceView(this);
            isSupportGPUCamera = true;
        } catch (Exception e) {
            isSupportGPUCamera = false;
        } catch (Error e) {
            isSupportGPUCamera = false;
        }

        if (isSupportGPU && isSupportGPUCamera) {
            // Only pack items with an id below 9 are started with isDizzy set to true.
            if (((PackItem) item).getId() < 9) {
                bDizzy = true;
            }

            Intent intent = new Intent(this, ActivityCameraNew.class);
            intent.putExtra("isCrazy", true);
            intent.putExtra(ActivityCameraNew.captureStateExtra, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
            intent.putExtra("CrazyCrossName", ((PackItem) item).getNameCn());
            intent.putExtra("CrazyCrossGroupName", ((PackItem) item).getTag());
            intent.putExtra("isDizzy", bDizzy);
            this.startActivityForResult(intent, 1111);
        } else
            ActivityCamera.startForResult(this, 1111);
    }

    private void showUpdateDialog() {
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setBackgroundColor(Color.GRAY)
                .setButtonColor(getResources().getColor(com.calmedex.activity.R.color.unselected_bg))
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppConstants2.openUrl(MakeUpCrazyCrossDressLooksShowActivity.this, AppConstants2.updateUrl);
                        dialog.dismiss();
                    }
                }).setMessage(com.calmedex.activity.R.string.online_update_alert).create();

        // The dialog cannot be cancelled by back or by an outside touch, so only its two buttons
        // close it. The positive button opens the update URL before dismissing.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private void showRateDialog(int position) {
        // 打开评价功能

        RatingDialog.Builder builder = new RatingDialog.Builder(this);

        builder.setPositiveButton(getResources().getString(com.calmedex.activity.R.string.try_it_now),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // This opens the store listing for this app's own package. The item is
                            // marked rated and every page rebuilt only if startActivity does not
                            // throw.
                            String pkg = getPackageName();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + pkg)));
                            RateUnlockHelper.markRated();
                            pagerAdapter.notifyDataSetChanged();
                        } catch (ActivityNotFoundException ex) {
                            Crashlytics.logException(ex);
                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                            RateUnlockHelper.markRateFailed();
                        }
                    }

                });

        builder.setNegativeButton(getResources().getString(com.calmedex.activity.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // DO NOTHING
                    }
                });

        RatingDialog rateDialog = builder.create();
        rateDialog.show();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing back finishes the activity once waitingContainer is set in onCreate. The event
        // still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && waitingContainer != null)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Key events from a dialog that uses this listener go through the same handling as the
     * activity, so back from such a dialog also finishes the activity.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return onKeyDown(keyCode, event);
    }

    /**
     * Downloads the groups JSON into the category manager's save path as GroupsInfo.json. Both
     * outcomes switch to the UI thread before touching views or the adapter.
     */
    private void loadGroups() {
        FlurryAgent.logEvent("GetCrazyGroups");

        String urlPath = buildGroupsUrl();
        String savePath = MakeUpCategoryManager.getInstance().getSavePath();

        MaterialDownloadManager.getInstance().downloadFile(CalmedexApplication.appContext, urlPath, savePath, "GroupsInfo.json", new MaterialDownloadManager.DownloadCallback() {
            @Override
            public void onDownloadStart(Object data) {
                Log.i("main activity Groups download downloadStart", "downloadStart");
            }

            @Override
            public void onDownloadSuccess(Object data) {
                Log.i("main activity Groups download finish", "success");

                runOnUiThread(new Runnable() {
                    public void run() {
                        // groups is assigned before notifyDataSetChanged so getCount sees the new
                        // size. It is also assigned before addTabs so tab clicks look up indices
                        // in the same list. A success with no saved file shows the no-network
                        // layout.
                        if (MakeUpCategoryManager.getInstance().isFileDownloaded("GroupsInfo.json")) {
                            ArrayList<PackCategory> groups = MakeUpCategoryManager.getInstance().getPackCategories();
                            MakeUpCrazyCrossDressLooksShowActivity.this.groups = groups;
                            pagerAdapter.notifyDataSetChanged();
                            addTabs(groups);
                        } else {
                            noNetworkLayout.setVisibility(View.VISIBLE);
                        }
                        hideWaiting();
                    }
                });
            }

            @Override
            public void onDownloadProgress(Object data, float progress) {
                Log.i("main activityGroups download Progress", progress + "Progress_");
            }

            @Override
            public void onDownloadFailed(Object data, MaterialDownloadManager.ErrorCode errorCode) {
                Log.i("main activity Groups download finish", "failed");

                runOnUiThread(new Runnable() {
                    public void run() {
                        // A failed request still uses a GroupsInfo.json saved earlier, if one is
                        // present. Only when no such file exists does the failure toast appear.
                        if (MakeUpCategoryManager.getInstance().isFileDownloaded("GroupsInfo.json")) {
                            ArrayList<PackCategory> groups = MakeUpCategoryManager.getInstance().getPackCategories();
                            MakeUpCrazyCrossDressLooksShowActivity.this.groups = groups;
                            pagerAdapter.notifyDataSetChanged();
                            addTabs(groups);
                        } else {
                            Toast.makeText(MakeUpCrazyCrossDressLooksShowActivity.this, com.calmedex.activity.R.string.download_failed, Toast.LENGTH_SHORT).show();
                        }

                        hideWaiting();
                    }
                });
            }
        });
    }

    /**
     * Chooses the host by country code: a CN host for China and the default host elsewhere. When
     * FDeviceInfos.shouldUseApiServer is true, a fixed API host replaces both. Version, country
     * and preferred language come from FDeviceInfos and go into the query string.
     */
    public static String buildGroupsUrl() {
        String baseUrl = "";

        if (DensityUtil.getCountryCode().equalsIgnoreCase("CN")) {
            baseUrl = "cdn.api.vendor-cn.example";
        } else {
            baseUrl = "cdn.api.vendor.example";
        }

        String apiServer = FDeviceInfos.shouldUseApiServer(CalmedexApplication.appContext) ? "api.vendor.example" : baseUrl;

        String url = String.format("http://%s/material/caizhuang/getMaterialList/?os=android&appid=YOUR_APP_ID&ver=%s&countrycode=%s&prelang=%s&category=2",
                apiServer, FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(),
                FDeviceInfos.getPreferredLanguage());
        Log.e("fdsafd", url);
        return url;
    }

    private void showWaiting() {
        waitingContainer.setVisibility(View.VISIBLE);
    }

    private void hideWaiting() {
        waitingContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelAll is called on the manager singleton when the activity is destroyed, which also
        // covers a groups request still in flight.
        MaterialDownloadManager.getInstance().cancelAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The HadDownloadNew flag is cleared before the refresh, so each new download causes only
        // one rebuild of the pages. The null check covers a resume before the adapter is created.
        if (PreferenceHelper.getBoolean(CalmedexApplication.appContext, "HadDownloadNew", false)) {
            PreferenceHelper.putBoolean(CalmedexApplication.appContext, "HadDownloadNew", false);
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
        PageTracker.getInstance().trackPageStart(CalmedexApplication.appContext, "百变大咖页面");
        PageTracker.getInstance().logEvent(CalmedexApplication.appContext, "事件监听", "百变大咖页面", "onresume");
    }

}
