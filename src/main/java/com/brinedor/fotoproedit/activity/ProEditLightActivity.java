/*
 * Hosts the lighting-effect editor: it previews a blend of the session's process bitmap with a
 * chosen lighting frame bitmap and commits the result back to EditSessionManager on accept. A
 * horizontal strip lists recommended online effects ahead of locally installed ones, and tapping
 * an online one downloads it through LightingFilterDownloadManager before it is applied. A
 * slide-up online library panel loads grouped light-filter resources from a JSON cache or the
 * server into onlineResGroups, which its grid adapter reads directly. Each finished download goes
 * through applyFilterInfo, which rebuilds the strip, selects the new effect, may drop it from the
 * grid, and refreshes the preview.
 */
package com.brinedor.fotoproedit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.comlib.ui.HorizontalListView;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.fotoproedit.model.LightingHorizontalListAdapter;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.Manage.OnlineGridViewAdapter;
import com.calmedex.ResourceOnlineLibrary.lighting.TLightingFilterManager;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;
import com.calmedex.utility.ui.ProcessDialogFragment;

import io.monsterx.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.export.GPUImage;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import org.json.JSONObject;

import unnamed.BlendImageFilter;
import unnamed.BlendModeMapper;
import unnamed.EditSessionManager;
import unnamed.HttpRequester;
import unnamed.ImageWorker3;
import unnamed.JsonCache;
import unnamed.JsonResponseHandler;
import unnamed.LightThumbnailFetcher;
import unnamed.LightingFilterDownloadManager;
import unnamed.MaterialUrls;
import unnamed.DensityUtil;
import unnamed.DensityUtil;
import unnamed.OnlineIconLoader;
import unnamed.OnlineJsonParser;
import unnamed.OnlineResCategory;
import unnamed.OnlineResGroup;
import unnamed.OnlineUpdateChecker;
import unnamed.PreferenceHelper;
import unnamed.RecommendResManager;
import unnamed.RectFitter;
import unnamed.ResAvailabilityChecker;
import unnamed.ResourceManager;

public class ProEditLightActivity extends FullscreenActivity implements AdapterView.OnItemClickListener,
        ProEidtActionBarView.ActionBarAcceptListener, OnlineGridViewAdapter.GridItemListener {


    /**
     * Tag used for every log line this activity writes.
     */
    final private String logTag = "ProEditLightActivity";
    HorizontalListView filterList;
    /**
     * Rebuilt by setupFilterList each time the strip's contents change, so it always reflects the
     * lighting manager at the last rebuild.
     */
    LightingHorizontalListAdapter filterAdapter;
    ProEidtActionBarView actionBar;

    private ImageView filterPreview;
    private FrameLayout imageArea;
    /**
     * Unfiltered source image taken from EditSessionManager on the first layout pass; every
     * preview and the accepted result start from it, and it stays null if the session had no
     * usable bitmap.
     */
    private Bitmap processBitmap;
    /**
     * Non-null exactly while a progress fragment is shown, which keeps showProgress from stacking
     * a second one.
     */
    private ProcessDialogFragment progressFragment = null;
    private ProgressDialog progressDialog = null;

    private ToggleButton opacityToggle;
    private SeekBar opacitySeekBar;
    private Button libraryButton;

    private View onlinePanel;
    private ListView onlineListView;
    private ImageWorker3 onlineImageLoader;
    private ImageWorker3 localImageLoader;
    private BroadcastReceiver receiver = null;
    /**
     * Pixels trimmed from each side of the image area before the preview is fitted inside it.
     */
    private int insetPadding = 4;
    /**
     * Effect name passed in the launching intent; once the preview exists, the matching installed
     * lighting effect is applied automatically.
     */
    private String webResName;
    private Handler handler;
    private OnlineGridViewAdapter onlineAdapter = null;
    /**
     * Online light-filter groups keyed by group name, in insertion order; the grid adapter is
     * built on this same map, so it sees changes after notifyDataSetChanged.
     */
    private LinkedHashMap<String, ArrayList<TResInfo>> onlineResGroups = new LinkedHashMap<String, ArrayList<TResInfo>>();
    private String currentGroupName;
    /**
     * Grid position of the last tapped online item, or -1 when none has been tapped; paired with
     * currentGroupName for removeOnlineItem.
     */
    private int currentGridPosition = -1;
    /**
     * Tracks whether the online panel is meant to be on screen; back key, preview taps and grid
     * taps all check it.
     */
    boolean onlinePanelVisible = false;
    private String dialogMessage;
    private GestureDetector gestureDetector;
    /**
     * True while the online list's first visible row is row 0; the fling handler only closes the
     * panel from the top of the list.
     */
    boolean atListTop = true;
    /**
     * True when the current download started from the strip, false when it started from the online
     * grid; only grid selections remove the item from the grid afterwards.
     */
    private boolean fromOnlineSelection = false;
    /**
     * Last effect previewed; onAcceptClicked rebuilds the blend from it, and with it null the
     * unfiltered bitmap is committed.
     */
    private TImageFilterInfo currentFilterInfo = null;
    /**
     * Resource whose download was requested last; the share-success broadcast downloads this one.
     */
    private TResInfo selectedResInfo;
    /**
     * Set just before the global layout listener is added so the preview is built on the first
     * layout pass only.
     */
    boolean needsLayoutInit = false;

    /**
     * Builds the full-screen UI, wires the opacity controls and library button, defers preview
     * creation until the image area has a measured size, registers the share broadcast receiver,
     * and starts the library update check. The progress dialog shown here is dismissed by the
     * first layout pass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.color.primary_text_disabled_material_dark);
        // Stores the string "false" under the bIsForAD key of the ADFilterInfoManager preferences
        // each time the activity is created.
        PreferenceHelper.saveString(CalmedexApplication.appContext, "ADFilterInfoManager", "bIsForAD", "false");
        handler = new Handler();
        actionBar = (ProEidtActionBarView) this.findViewById(com.calmedex.activity.R.id.proEidtActionBarView1);

        String title = getString(com.calmedex.activity.R.string.ui_proedit_main_light);
        actionBar.setActionBarTitle(title);
        actionBar.setOnAcceptListener(this);

        // The intent extra may be absent, leaving webResName null, which the layout pass treats as
        // no effect to apply.
        if (getIntent() != null) {
            webResName = getIntent().getStringExtra("webresname");
        }

        filterList = (HorizontalListView) findViewById(com.calmedex.activity.R.id.horizontalReuseListView1);
        // Fills the strip before any layout so effects are listed while the preview is still being
        // prepared.
        setupFilterList();

        libraryButton = (Button) findViewById(com.calmedex.activity.R.id.library_btn);
        // Opening the library resets the button to its normal background, clearing any new-content
        // badge set by checkLightFilterUpdates.
        libraryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                libraryButton.setBackgroundResource(com.calmedex.activity.R.drawable.btn_tab_library);
                showOnlineLibrary(view);
            }
        });

        opacityToggle = (ToggleButton) findViewById(com.calmedex.activity.R.id.opacity_btn);
        opacityToggle.setText(String.valueOf(100) + "%");
        opacityToggle.setTextOff(String.valueOf(100) + "%");
        opacityToggle.setTextOn(String.valueOf(100) + "%");
        // The toggle's checked state hides the opacity slider and unchecked shows it; onItemClick
        // honours the same rule when it reveals the controls.
        opacityToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                // Checked means the slider is hidden; unchecking brings it back and re-lays out
                // the image area.
                if (bChecked) {
                    opacitySeekBar.setVisibility(View.INVISIBLE);
                } else {
                    opacitySeekBar.setVisibility(View.VISIBLE);
                    imageArea.requestLayout();
                    imageArea.invalidate();
                }
            }
        });

        opacitySeekBar = (SeekBar) findViewById(com.calmedex.activity.R.id.scn_opacity_seekbar);
        // The slider starts at 100, matching the 100% label written on the toggle above.
        opacitySeekBar.setProgress(100);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // All three toggle texts are set so the label shows the current percentage whether
                // the toggle is checked or not, e.g. progress 40 shows "40%".
                opacityToggle.setText(String.valueOf(progress) + "%");
                opacityToggle.setTextOff(String.valueOf(progress) + "%");
                opacityToggle.setTextOn(String.valueOf(progress) + "%");
            }
        });

        // This dialog covers the wait for the first layout; the layout pass hides it on both its
        // success and null-bitmap paths.
        showProgress();

        needsLayoutInit = true;
        imageArea = (FrameLayout) findViewById(com.calmedex.activity.R.id.ly_imgae_area);
        ViewTreeObserver obs = imageArea.getViewTreeObserver();
        obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Global layout fires on every layout change, so the flag limits the preview setup
                // to the first pass.
                if (needsLayoutInit) {
                    needsLayoutInit = false;
                    Rect previewFrame = new Rect(0, 0, imageArea.getWidth(), imageArea.getHeight());
                    // With an image area of 1080 x 1200 and insetPadding 4, the frame becomes
                    // 4..1076 by 4..1196, a 1072 x 1192 area.
                    previewFrame.inset(insetPadding, insetPadding);

                    // The bitmap is fetched here rather than in onCreate so the preview is sized
                    // against the area's real measurements.
                    processBitmap = EditSessionManager.getInstance().getProcessBitmap();

                    // Without a usable bitmap no preview view is added, filterPreview stays null,
                    // and applyBlendFilter skips its work.
                    if (processBitmap == null || processBitmap.isRecycled()) {
                        Log.e(logTag, "process bitmap is null");
                        hideProgress();
                        return;
                    }

                    Rect sourceFrame = new Rect(0, 0, processBitmap.getWidth(), processBitmap.getHeight());
                    // The rectangle returned by RectFitter.fitCenter for the frame and the
                    // bitmap's size gives the ImageView's width and height, and Gravity.CENTER
                    // places it in the area.
                    Rect fitRect = RectFitter.fitCenter(previewFrame, sourceFrame);
                    filterPreview = new ImageView(ProEditLightActivity.this);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(fitRect.width(), fitRect.height(),
                            Gravity.CENTER);
                    imageArea.addView(filterPreview, lp);
                    filterPreview.setImageBitmap(processBitmap);

                    hideProgress();

                    // Applying the intent's effect here, after filterPreview exists, lets
                    // applyBlendFilter draw it; earlier it would find no preview view.
                    if (webResName != null && webResName.length() > 0) {
                        TImageFilterInfo filterInfo = getLightingManager().imageFilterInfoWithName(webResName);
                        if (filterInfo != null) {
                            applyFilterInfo(filterInfo);
                        }
                    }
                }
            }
        });

        // Only the share-to-WeChat action is handled; on a reported success the resource is marked
        // as shared and its download begins.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actionString = intent.getAction();
                Log.v(logTag, "ProEditLightActivityBroadcastReceiver on receiver");
                if (actionString != null && actionString.equalsIgnoreCase("ACTION_MAG_MATERIAL_SHARETOWECHAT")) {
                    boolean suc = intent.getBooleanExtra("sharesucceed", false);
                    // The download uses selectedResInfo as set by the last downloadAndApply call.
                    if (suc) {
                        FlurryAgent.logEvent("ShareToWXSuccess");
                        PreferenceHelper.markShared(selectedResInfo);
                        downloadResource(selectedResInfo);
                    }
                }
            }
        };

        // Three actions are registered; the receiver stays registered until onDestroy.
        IntentFilter intent = new IntentFilter();
        intent.addAction("ACTION_MATERIAL_ADDED");
        intent.addAction("ACTION_MATERIAL_REMOVE");
        intent.addAction("ACTION_MAG_MATERIAL_SHARETOWECHAT");
        this.registerReceiver(receiver, intent);

        // The detector is only fed touches from the online list, where a downward fling closes the
        // panel.
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                System.out.println("onSingleTapUp");
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                System.out.println("onShowPress");
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                System.out.println("onLongPress");
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                System.out.println("onFling");
                // A null first event is replaced with the second, which makes both deltas zero, so
                // such a fling can never close the panel.
                if (e1 == null) {
                    e1 = e2;
                }
                Log.i(logTag, "onFling,e1,x:" + (e2.getX() - e1.getX()) + "  y:" + (e2.getY() - e1.getY()) + "  distanceX" + velocityX + "  distanceY" + velocityY);
                // Closing needs a vertical speed above 100, a downward drag of more than 50
                // pixels, and the list scrolled to its top; a 60-pixel pull at speed 300 from row
                // 0 closes it.
                if (Math.abs(velocityY) > 100 && e2.getY() - e1.getY() > 50 && atListTop) {
                    //关闭界面
                    onlinePanelVisible = false;
                    setOnlinePanelVisible(false);
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                System.out.println("onDown");
                // Returning true on down lets the detector keep tracking the gesture so later
                // fling events are reported.
                return true;
            }
        });


        // The update check runs last so libraryButton is already assigned when the result arrives.
        checkLightFilterUpdates();
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(receiver);
    }


    /**
     * Ad creation failures are only reported to Crashlytics so the panel still opens.
     */
    protected void loadAdBanner() {
        try {
            FotoAdFactory.createAdBanner(this, findViewById(android.R.id.content));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Requests update info and sets the library button background to the new-content badge when
     * OnlineUpdateChecker reports new light-filter resources, otherwise to the normal background.
     * A null result leaves the button unchanged.
     */
    private void checkLightFilterUpdates() {
        final OnlineUpdateChecker.UpdateListener listener;
        listener = new OnlineUpdateChecker.UpdateListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    OnlineUpdateChecker checker = OnlineUpdateChecker.getInstance();
                    boolean available = checker.hasNewRes(result, EOnlineResType.LIGHT_FILTER);
                    if (available && libraryButton != null) {
                        libraryButton.setBackgroundResource(com.calmedex.activity.R.drawable.btn_tab_library_new);
                    } else if (libraryButton != null) {
                        libraryButton.setBackgroundResource(com.calmedex.activity.R.drawable.btn_tab_library);
                    }
                }
            }
        };

        OnlineUpdateChecker.getInstance().fetchUpdateInfo(listener);
    }

    /**
     * Saves the current time in milliseconds as the local light-filter update time and clears the
     * button badge; refreshOnlineGrid calls it whenever library data has been loaded.
     */
    private void markLightFilterViewed() {
        long tag = new Date().getTime();
        String updateTime = String.valueOf(tag);
        OnlineUpdateChecker checker = OnlineUpdateChecker.getInstance();
        checker.saveLocalUpdateTime(EOnlineResType.LIGHT_FILTER, updateTime);

        if (libraryButton != null) {
            libraryButton.setBackgroundResource(com.calmedex.activity.R.drawable.btn_tab_library);
        }
    }

    /**
     * Handles a tap in the effect strip: shows the opacity controls, selects and scrolls to the
     * item, then previews a local effect at once or sends an online one through the download path.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        opacityToggle.setVisibility(View.VISIBLE);

        // The slider appears only if the toggle is unchecked, the same rule as the toggle's own
        // listener.
        if (!opacityToggle.isChecked()) {
            opacitySeekBar.setVisibility(View.VISIBLE);
        }

        TImageFilterInfo tpInfo = (TImageFilterInfo) filterAdapter.getItem(position);
        String lightFilerName = tpInfo.filterName;
        setSelectedPosition(position);
        scrollToItemView(position, view);
        Log.v(logTag, "ProEditLightActivitylightFilerName:" + lightFilerName);

        // Online entries have no frame bitmap yet; after download, applyFilterInfo selects and
        // previews them.
        if (tpInfo.getResType() == EResType.ONLINE) {
            fromOnlineSelection = true;
            TResInfo onlineInfo = (TResInfo) tpInfo;
            downloadAndApply(onlineInfo);
        } else {
            applyBlendFilter(tpInfo);
        }
    }

    /**
     * Records filterInfo as current even when it cannot be drawn, then, with both a frame bitmap
     * and a preview view, configures a blend filter from its frame, mapped blend mode and opacity.
     * The bitmap returned by the GPUImage call on processBitmap replaces the preview image;
     * processBitmap itself is not replaced.
     */
    private void applyBlendFilter(TImageFilterInfo filterInfo) {
        if (filterInfo != null) {
            currentFilterInfo = filterInfo;
            Bitmap blendBitmap = filterInfo.getFrameBitmap();
            if (blendBitmap != null && filterPreview != null) {
                GPUImage image = new GPUImage(this);
                BlendImageFilter blend = (BlendImageFilter) GPUImageBeautyFilterFactory
                        .a(this, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_BLEND);
                blend.setFrameBitmap(blendBitmap);
                blend.setBlendMode(BlendModeMapper.gpuBlendModeFromIndex(filterInfo.BlendMode));
                // The preview uses filterInfo's opacity; the seek bar's value is applied at accept.
                blend.setOpacity(filterInfo.opacity);
                image.a(blend);
                Bitmap newBitmap = image.a(processBitmap);
                filterPreview.setImageBitmap(newBitmap);
            }
        }//end if
    }

    /**
     * Out-of-range positions are ignored so the adapter's selection always points at an existing
     * item.
     */
    private void setSelectedPosition(int position) {
        if (filterList != null && filterList.getAdapter() != null) {
            LightingHorizontalListAdapter tpAdapter = (LightingHorizontalListAdapter) filterList.getAdapter();
            if (position < tpAdapter.getCount()) {
                tpAdapter.setSelectPosition(position);
            }
        }
    }

    // 把使用的效果的index滚动到可见区域
    private void scrollToItemView(int position, View itemView) {

        // Leaves the strip's scroll offset untouched unless both the strip and its adapter exist,
        // so a tap made before setup changes nothing.
        if (filterList == null || filterList.getAdapter() == null) {
            return;
        }

        int filterCount = filterList.getAdapter().getCount();// 有多少个效果

        // Positions are relative to the strip, so left and right are the tapped item's pixel
        // offsets from the strip's visible left edge.
        int left = itemView.getLeft();
        int right = itemView.getRight();
        int itemW = itemView.getWidth();//当前item的宽度，不包含间隔
        int centX = itemW / 2;//中心点

        int horListW = filterList.getWidth();


        int space = DensityUtil.dip2px(this, 5.0f);//集合间的间隙

        // The item's centre decides the side: width 480 and an item spanning 100..160 give centre
        // 130, less than 240, so it counts as the left side.
        boolean isLeft = centX + left < horListW / 2;

        if (isLeft) {//点击在左侧
            if (position > 0 && filterAdapter != null) {
                TResInfo tpInfo = (TResInfo) filterAdapter.getItem(position - 1);
                int leftItemW = filterAdapter.getItemWdithByInfo(tpInfo);//前一个item的宽度
                // Checks whether the preceding item plus one gap fits to the left of the tapped
                // item.
                int leftVisibleW = left - (leftItemW + space);
                if (leftVisibleW < 0) {
                    // With left 20, previous width 60 and gap 10 the shortfall is 60 + 10 - 20 =
                    // 50, so the strip scrolls 50 pixels back to reveal the previous item.
                    int needScrollX = leftItemW + space - left;
                    Log.d(logTag, "ProEditLightActivity left scroll:" + needScrollX);
                    filterList.scrollByHorizolOffset(-needScrollX);
                }
            } else if (position == 0) {
                // The first item scrolls the strip fully back to its start.
                filterList.scrollTo(0);
            }

        } else {//点击在右侧
            if (position + 1 < filterCount && filterAdapter != null) {
                TResInfo tpInfo = (TResInfo) filterAdapter.getItem(position + 1);
                int rightItemW = filterAdapter.getItemWdithByInfo(tpInfo);//后一个item的宽度

                // Makes room for the following item and two gaps: right 450, next width 60, gap 10
                // in a 480 strip gives 530, so the strip scrolls by 50.
                int righVisibleW = space * 2 + rightItemW + right;
                if (righVisibleW > horListW) {
                    int needScrollX = space * 2 + rightItemW + right - horListW;
                    filterList.scrollByHorizolOffset(needScrollX);
                    Log.d(logTag, "ProEditLightActivity right scroll:" + needScrollX);
                }
            } else if (position + 1 == filterCount) {
                // For the last item only its own overflow is scrolled; a negative value scrolls
                // the strip back.
                int needScrolly = right - horListW;
                filterList.scrollByHorizolOffset(needScrolly);
            }
        }
    }

    /**
     * Commits the current lighting effect and closes the editor. The final opacity is the effect's
     * own opacity scaled by the slider, so 0.8 at 50% commits 0.4; with no effect or no frame
     * bitmap the unfiltered bitmap is committed.
     */
    @Override
    public void onAcceptClicked() {
        ResourceManager.selectCategory("Light");
        showProgress();

        if (currentFilterInfo != null) {
            // The analytics parameter key names the UI language and its value is the effect name.
            String filterLang = DensityUtil.isChineseLocale() ? "Chinese" : "English";
            Map<String, String> param = new HashMap<String, String>();
            param.put(filterLang, currentFilterInfo.name);
            FlurryAgent.logEvent("ProEdit_LightResUes", param);
        }

        // Starts from the unfiltered bitmap so accepting without an effect still commits an image.
        Bitmap result = processBitmap;
        Bitmap blendBitmap = currentFilterInfo != null ? currentFilterInfo.getFrameBitmap() : null;
        if (blendBitmap != null) {
            GPUImage image = new GPUImage(this);
            BlendImageFilter blend = (BlendImageFilter) GPUImageBeautyFilterFactory
                    .a(this, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_BLEND);
            blend.setFrameBitmap(blendBitmap);
            blend.setBlendMode(BlendModeMapper.gpuBlendModeFromIndex(currentFilterInfo.BlendMode));
            blend.setOpacity(currentFilterInfo.opacity * opacitySeekBar.getProgress() / 100.0f);
            image.a(blend);
            result = image.a(processBitmap);
        }
        // Nothing is committed when the session never provided a bitmap; the dialog is closed and
        // the activity stays open.
        if (result == null) {
            hideProgress();
            return;
        }
        // The activity finishes only in the completion callback, after EditSessionManager has
        // taken the result.
        EditSessionManager.getInstance().commit(new EditSessionManager.OnProcessCompleteListener() {
            @Override
            public void onComplete() {
                hideProgress();
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(0, com.calmedex.activity.R.anim.slide_out_bottom);
            }
        }, result, this);
    }

    /**
     * Closes the editor without committing anything; any exception from finishing is ignored.
     */
    @Override
    public void onCancelClicked() {
        try {
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(0, com.calmedex.activity.R.anim.slide_out_bottom);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the initial press acts; auto-repeat events go straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // An open library panel is closed first and the key is consumed, so the editor stays
            // open.
            if (onlinePanel != null && onlinePanelVisible) {
                onlinePanelVisible = false;
                setOnlinePanelVisible(false);
                return true;
            } else {
                onCancelClicked();
            }
        }
        // After onCancelClicked the event still reaches the default back handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the online library panel. The first call inflates it, adds it over the content, wires
     * its list, preview-tap, scroll and touch handlers, and loads data 550 ms later; later calls
     * only slide the existing panel back in. Without a network connection only an alert is shown
     * and the panel is left as it is.
     */
    private void showOnlineLibrary(View onlineButton) {

        boolean availableNetwork = DensityUtil.isNetworkConnected(this);
        if (!availableNetwork) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getResources().getString(com.calmedex.activity.R.string.tip));
            alertDialog.setMessage(getResources().getString(com.calmedex.activity.R.string.network_connect_error));
            alertDialog.setPositiveButton(getResources().getString(com.calmedex.activity.R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
            return;
        }

        // Marked visible before the panel exists so the delayed load and touch handlers see the
        // intended state.
        onlinePanelVisible = true;
        if (onlinePanel == null) {
            // Medium-density or lower screens use the layout without the ad area.
            if (CalmedexApplication.appContext.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
                onlinePanel = LayoutInflater.from(this).inflate(com.calmedex.activity.R.layout.onlineshow_fragment_no_ad, null);
            } else {
                onlinePanel = LayoutInflater.from(this).inflate(com.calmedex.activity.R.layout.onlineshow_fragment, null);
            }
            FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            viewParams.gravity = Gravity.BOTTOM;
            // The panel is added at full size above the existing content, anchored to the bottom.
            addContentView(onlinePanel, viewParams);

            View listviewFramelayout = onlinePanel.findViewById(com.calmedex.activity.R.id.listviewFramelayout);
            //设置广告banner
            if (CalmedexApplication.getInstance().hasAdBanner(this)) {
                // When the application reports an ad banner, the list is lifted by 50 dp to keep
                // it clear of the banner; otherwise a banner is created here.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listviewFramelayout.getLayoutParams();
                lp.setMargins(0, 0, 0, DensityUtil.dip2px(this, 50.0f));
                listviewFramelayout.requestLayout();
            } else {
                loadAdBanner();
            }

            setOnlinePanelVisible(true);
            showProgress();
            // The data load is posted 550 ms after the panel slides in; refreshOnlineGrid
            // tolerates an adapter that is still missing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadOnlineData();
                }
            }, 550);

            FrameLayout contenPreView = (FrameLayout) findViewById(com.calmedex.activity.R.id.layout_pre);
            // Tapping the preview area closes an open panel, and with the panel closed it cancels
            // the editor.
            contenPreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onlinePanelVisible) {
                        onlinePanelVisible = false;
                        setOnlinePanelVisible(false);
                    } else {
                        onCancelClicked();
                    }

                }
            });

            onlineListView = (ListView) onlinePanel.findViewById(com.calmedex.activity.R.id.listview);
            onlineListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself at once, so the adapter is created a single
                    // time, with the list's first measured size.
                    onlineListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int listWidth = onlineListView.getWidth();
                    int imageThumbnailSize = getThumbnailSize();
                    int spacing = getResources().getDimensionPixelSize(com.calmedex.activity.R.dimen.online_image_thumbnail_spacing);
                    int downloadMargin = getResources().getDimensionPixelSize(com.calmedex.activity.R.dimen.online_image_download_height);

                    // The adapter shares onlineResGroups, so data parsed before or after this
                    // point is shown after a notifyDataSetChanged.
                    onlineAdapter = new OnlineGridViewAdapter(ProEditLightActivity.this, onlineResGroups, onlineListView.getWidth(), onlineListView.getHeight(), imageThumbnailSize, getOnlineImageLoader());
                    onlineAdapter.setItemListener(ProEditLightActivity.this);
                    onlineListView.setAdapter(onlineAdapter);
                    onlineListView.setDividerHeight(onlineAdapter.gapBetweenChildrenInRow());
                }
            });


            onlineListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Only the very first row counts as the top; any scroll away clears the flag
                    // used by the fling close.
                    if (firstVisibleItem == 0) {
                        atListTop = true;
                        Log.i("log", "滑到顶部");
                    } else {
                        atListTop = false;
                    }
                }
            });

            onlineListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false passes the touch on, so the list scrolls normally while the
                    // detector watches for a fling.
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });

        } else {
            setOnlinePanelVisible(true);
        }
    }

    /**
     * Slides the panel in or out with an animation and sets its visibility; onlinePanel must
     * already exist, which showOnlineLibrary guarantees before any caller can reach here.
     */
    public void setOnlinePanelVisible(boolean visible) {
        if (visible) {
            Animation slideIn = AnimationUtils.loadAnimation(this, R.dimen.abc_text_size_body_1_material);
            onlinePanel.startAnimation(slideIn);
            onlinePanel.setVisibility(View.VISIBLE);
        } else {
            Animation slideOut = AnimationUtils.loadAnimation(this, R.dimen.abc_text_size_body_2_material);
            onlinePanel.startAnimation(slideOut);
            onlinePanel.setVisibility(View.INVISIBLE);
        }
    }

    private JsonCache cacheManager;
    //离线缓存
    public JsonCache getCacheManager() {
        // Takes the application-wide JsonCache on first use and keeps the reference.
        if (cacheManager == null) {
            cacheManager = CalmedexApplication.jsonCache;
        }
        return cacheManager;
    }

    /**
     * Cache key for the full online library JSON, used for both reads and writes.
     */
    private static final String ONLINE_LIBRARY_CACHE_KEY = "json_newAllOnline_library";

    /**
     * Fills onlineResGroups from the cached library JSON when it yields at least one group, and
     * otherwise from the server index URL. Either successful path refreshes the grid; without a
     * network only an alert is shown.
     */
    private void loadOnlineData() {
        // Check available network
        boolean availableNetwork = DensityUtil.isNetworkConnected(this);
        if (!availableNetwork) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getResources().getString(com.calmedex.activity.R.string.tip));
            alertDialog.setMessage(getResources().getString(com.calmedex.activity.R.string.network_connect_error));
            alertDialog.setPositiveButton(getResources().getString(com.calmedex.activity.R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
            return;
        }

        //获取离线缓存
        boolean flag = true;
        String key = ONLINE_LIBRARY_CACHE_KEY;
        JSONObject data = getCacheManager().getJsonObject(key);

        // Cached data counts only if parsing leaves at least one group; otherwise the server is
        // asked.
        if (data != null) {
            Log.v(logTag, "ProEditLightActivityget data from Cache");
            boolean ret = parseOnlineResources(data);
            if (ret) {
                refreshOnlineGrid();
                flag = false;
            } else {
                flag = true;
            }
        }

        // The server is asked when nothing is cached or the cached data yields no light-filter
        // groups.
        if (flag) {
            Log.v(logTag, "ProEditLightActivityget data from server");
            //从服务器获取数据
            String indexUrl = MaterialUrls.getIndexUrl();
            HttpRequester download = new HttpRequester();
            download.setTimeout(20 * 1000);//设置超时时间为20秒；
            download.getJson(CalmedexApplication.appContext, indexUrl, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // A non-200 status or empty body leaves the progress dialog open, since
                    // neither this branch nor onFailure runs.
                    if (statusCode == 200 && response != null) {
                        hideProgress();

                        boolean ret = parseOnlineResources(response);
                        String key = ONLINE_LIBRARY_CACHE_KEY;
                        // Only JSON that yields groups replaces the cache entry, stored with the
                        // lifetime value 5 * 60 passed to JsonCache.
                        if (ret) {
                            //清除离线缓存内容
                            getCacheManager().remove(key);
                            //然后保存每次成功获取的离线缓存
                            getCacheManager().put(key, response, 5 * 60);
                            refreshOnlineGrid();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String content) {
                    hideProgress();
                }

            });//end http get json
        }
    }

    /**
     * Walks categories and groups, keeping only light-filter groups and, within them, only
     * resources whose resId the lighting manager does not already hold. A group with remaining
     * items is put under its name, replacing any earlier group of the same name. The map is not
     * cleared, so the result is true whenever the map holds any group, including ones from earlier
     * calls.
     */
    private boolean parseOnlineResources(JSONObject json) {
        boolean ret = true;
        int size = 0;
        // Null or empty JSON returns false without touching the map.
        if (json != null && json.length() != 0) {
            try {
                TLightingFilterManager filerManager = getLightingManager();

                if (json != null) {
                    ArrayList<OnlineResCategory> onlineCategories = OnlineJsonParser.parse(json);
                    if (onlineCategories != null && onlineCategories.size() > 0) {
                        for (int i = 0; i < onlineCategories.size(); i++) {
                            OnlineResCategory c = onlineCategories.get(i);
                            ArrayList<OnlineResGroup> groups = c.groups;
                            if (groups != null && groups.size() > 0) {
                                for (int j = 0; j < groups.size(); j++) {
                                    OnlineResGroup onlineGroup = groups.get(j);
                                    EOnlineResType gtype = onlineGroup.type;
                                    // Other resource types in the same JSON are ignored.
                                    if (gtype != EOnlineResType.LIGHT_FILTER) {
                                        continue;
                                    }
                                    String groupName = onlineGroup.name;
                                    ArrayList<TResInfo> resInfos = onlineGroup.resInfos;
                                    if (resInfos != null && resInfos.size() > 0) {
                                        ArrayList<TResInfo> groupItems = new ArrayList<TResInfo>();

                                        for (int p = 0; p < resInfos.size(); p++) {
                                            TResInfo tpInfo = resInfos.get(p);

                                            // Installed effects are left out so the grid lists
                                            // only downloadable ones.
                                            boolean isExistInfoByResId = filerManager.isExistInfoByResId(tpInfo.resId);

                                            if (isExistInfoByResId) {
                                                continue;
                                            }
                                            groupItems.add(tpInfo);
                                        }//end for p

                                        // Groups whose every item is already installed are not
                                        // added.
                                        if (groupItems.size() > 0) {
                                            onlineResGroups.put(groupName, groupItems);
                                        }
                                    }//end if resInfos
                                }//end for j
                            }//end if groups
                        }//end for i

                    }//end if onlineCategories
                }//if json

            } catch (Exception ex) {

            }
            // Exceptions from parsing are swallowed, and whatever was added before the failure
            // still counts toward this size.
            size = onlineResGroups.size();
            ret = size != 0;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Marks the library as viewed and notifies the adapter on the UI thread, so the HTTP callback
     * can call it; with no adapter yet only the dialog is hidden.
     */
    private void refreshOnlineGrid() {
        markLightFilterViewed();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                if (onlineAdapter != null) {
                    onlineAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Built once, on first use, for the effect strip's thumbnails, with a PNG disk cache using 5%
     * of the cache size budget and thumbnails at the online thumbnail dimension.
     */
    private ImageWorker3 getLocalImageLoader() {
        if (localImageLoader == null) {
            ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(getApplicationContext(), ImageCache.CACHE_DIR);
            cacheParams.cacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setCacheSizePercent(0.05f);
            localImageLoader = new LightThumbnailFetcher(this, getThumbnailSize());
            localImageLoader.init(getSupportFragmentManager(), cacheParams);
        }

        return localImageLoader;
    }

    /**
     * Same cache settings as the local loader, but built with OnlineIconLoader for the library
     * grid's icons.
     */
    private ImageWorker3 getOnlineImageLoader() {
        if (onlineImageLoader == null) {
            ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(getApplicationContext(), ImageCache.CACHE_DIR);
            cacheParams.cacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setCacheSizePercent(0.05f);
            onlineImageLoader = new OnlineIconLoader(this, getThumbnailSize());
            onlineImageLoader.init(getSupportFragmentManager(), cacheParams);
        }

        return onlineImageLoader;
    }

    /**
     * Pixel size of a library thumbnail from resources, shared by both image loaders and the grid
     * adapter.
     */
    private int getThumbnailSize() {
        return getResources().getDimensionPixelSize(com.calmedex.activity.R.dimen.online_image_thumbnail_size);
    }

    /**
     * Handles a grid tap: ignored while the panel is hidden, refused with a toast without a
     * network, and otherwise records the group and position so removeOnlineItem can drop the item
     * once its download completes.
     */
    @Override
    public void onGridItemClicked(TResInfo tpInfo, String groupName, int position) {
        if (!onlinePanelVisible) {
            return;
        }

        if (!DensityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getString(com.calmedex.activity.R.string.network_error), Toast.LENGTH_LONG).show();
            return;
        }

        currentGroupName = groupName;
        currentGridPosition = position;
        // A grid selection clears the flag so applyFilterInfo will remove the item from the grid.
        fromOnlineSelection = false;
        downloadAndApply(tpInfo);
    }

    /**
     * Remembers info as the selected resource and downloads it only when ResAvailabilityChecker
     * reports it unavailable; the download listener then applies it. Null info is ignored and no
     * network gives a toast.
     */
    public void downloadAndApply(TResInfo info) {
        if (info != null) {
            if (!DensityUtil.isNetworkAvailable(this)) {
                Toast.makeText(this, getResources().getString(com.calmedex.activity.R.string.network_error), Toast.LENGTH_LONG).show();
            } else {
                selectedResInfo = info;
                ResAvailabilityChecker resAvailabilityChecker = new ResAvailabilityChecker(this, selectedResInfo);
                boolean available = resAvailabilityChecker.isAvailable();
                // selectedResInfo was just set from a non-null info, so the second check always
                // passes here.
                if (!available && selectedResInfo != null) {
                    downloadResource(info);
                }
            }
        }
    }

    /**
     * Brings a downloaded or named effect into the strip and previews it. The strip is rebuilt
     * from the lighting manager first; then an entry of the same name is replaced and selected, or
     * a new one is added and position 0 selected.
     */
    private void applyFilterInfo(TImageFilterInfo filterInfo) {
        if (filterInfo != null && filterList != null) {
            // Rebuilding first picks up effects installed since the last build and drops
            // recommended entries that now exist locally.
            setupFilterList();

            if (filterAdapter != null) {
                String filterName = filterInfo.name;
                boolean exist = filterAdapter.isExistInfoByName(filterName);
                if (exist) {
                    filterAdapter.replaceAblsulateInfo(filterInfo);
                    int position = filterAdapter.getPositionByInfo(filterInfo);
                    filterAdapter.setSelectPosition(position);
                } else {
                    filterAdapter.addNewInfo(filterInfo);
                    filterAdapter.setSelectPosition(0);
                }

                // Only selections made from the grid remove the item there; strip selections leave
                // the grid untouched.
                if ((onlinePanel != null) && (onlineAdapter != null) && !fromOnlineSelection) {
                    removeOnlineItem();
                }
            }

            // The preview runs even if the adapter is null, as long as filterList exists.
            applyBlendFilter(filterInfo);
        }//end if
    }

    /**
     * Starts a lighting download for tpInfo; the listener shows progress on start, hides it on
     * failure, and on completion hides it and passes the installed effect to applyFilterInfo.
     * Progress updates are ignored.
     */
    private void downloadResource(TResInfo tpInfo) {

        if (tpInfo != null) {

            LightingFilterDownloadManager.getInstance().startDownload(tpInfo, new LightingFilterDownloadManager.DownloadListener() {

                @Override
                public void downloadStart(TResInfo tpInfo) {
                    showProgress();
                }

                @Override
                public void downloadProgress(TResInfo tpInfo, float progress) {

                }

                @Override
                public void downloadFinished(TImageFilterInfo lightingInfo) {
                    hideProgress();
                    applyFilterInfo(lightingInfo);
                }

                @Override
                public void downloadFailed(TResInfo tpInfo) {

                    hideProgress();
                }
            });
        }
    }

    /**
     * Removes the grid item recorded by onGridItemClicked from onlineResGroups and drops the whole
     * group once it is empty, then notifies the adapter; nothing happens until a grid item has
     * been tapped.
     */
    public void removeOnlineItem() {
        if (currentGroupName != null && currentGridPosition != -1) {
            ArrayList<TResInfo> groupItems = onlineResGroups.get(currentGroupName);
            // The bounds check keeps a stale position from removing the wrong item or throwing
            // when the group has shrunk.
            if (groupItems != null && currentGridPosition > -1 && currentGridPosition < groupItems.size()) {
                groupItems.remove(currentGridPosition);
                if (groupItems.size() == 0) {
                    onlineResGroups.remove(currentGroupName);
                    onlineAdapter.notifyDataSetChanged();
                } else {
                    onlineResGroups.put(currentGroupName, groupItems);
                    onlineAdapter.notifyDataSetChanged();
                }
            }
        }//end if
    }

    /**
     * Shows a cancelable progress fragment only when none is showing; the message is null until
     * the first hideProgress sets it, and any exception while showing is ignored.
     */
    public void showProgress() {
        try {
            if (progressFragment == null) {
                progressFragment = ProcessDialogFragment.newInstance(getDialogMessage());
                progressFragment.setCancelable(true);
                progressFragment.show(getSupportFragmentManager(), "process");
            }
        } catch (Exception e) {

        }

    }

    /**
     * Dismisses the fragment with state loss allowed, so it also works after state has been saved,
     * and resets the message to the processing tip for the next showProgress.
     */
    public void hideProgress() {
        try {
            if (progressFragment != null) {
                progressFragment.dismissAllowingStateLoss();
                setDialogMessage(getResources().getString(com.calmedex.activity.R.string.processing_tip));
                progressFragment = null;
            }
        } catch (Exception e) {
        }
        dismissProgressDialog();
    }

    /**
     * Dismisses progressDialog only when it is showing and the activity is not finishing; the
     * field is cleared only after a dismiss that does not throw.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Every lookup goes through ResourceManager, so the strip and parsers see the currently
     * installed lighting effects.
     */
    private TLightingFilterManager getLightingManager() {
        return ResourceManager.getInstance().getLightingFilterManager();
    }

    /**
     * Turns recommended light-filter resources into ONLINE strip entries, skipping any whose resId
     * is installed, copying their descriptive, download and sharing fields, and marking them as
     * not downloading. Returns null without a network and an empty list when there are no
     * recommendations.
     */
    private ArrayList<TImageFilterInfo> buildOnlineFilterInfos() {
        boolean available = DensityUtil.isNetworkAvailable(this);
        if (!available) {
            return null;
        }

        ArrayList<TImageFilterInfo> onlineFilterInfos = new ArrayList<TImageFilterInfo>();
        EOnlineResType onlineResType = EOnlineResType.LIGHT_FILTER;
        RecommendResManager resManager = RecommendResManager.getInstance();
        List<TResInfo> resInfos = resManager.getRecommendList(onlineResType);

        if (resInfos != null) {
            for (TResInfo resInfo : resInfos) {
                // Installed effects appear once, as local entries, rather than also as online
                // recommendations.
                boolean isExistInfoByResId = getLightingManager().isExistInfoByResId(resInfo.resId);
                if (isExistInfoByResId) {
                    continue;
                }

                TImageFilterInfo lightingInfo = new TImageFilterInfo();
                lightingInfo.name = resInfo.name;
                lightingInfo.icon = resInfo.icon;

                lightingInfo.otherAppStoreId = resInfo.otherAppStoreId;
                lightingInfo.dlUrl = resInfo.dlUrl;
                lightingInfo.needReviewing = resInfo.needReviewing;
                lightingInfo.shareStyleID = resInfo.shareStyleID;
                lightingInfo.needSharing = resInfo.needSharing;
                lightingInfo.wxdlShareInfo = resInfo.wxdlShareInfo;
                lightingInfo.sinadlShareInfo = resInfo.sinadlShareInfo;

                // The ONLINE type is what onItemClick checks to send a tap through the download
                // path.
                lightingInfo.setResType(EResType.ONLINE);
                lightingInfo.isDownloading = false;

                lightingInfo.zipUrl = resInfo.zipUrl;
                lightingInfo.resId = resInfo.resId;

                lightingInfo.version = resInfo.version;
                onlineFilterInfos.add(lightingInfo);
            }
        }

        return onlineFilterInfos;
    }

    /**
     * Rebuilds the strip's adapter from a fresh copy of the installed effects plus the recommended
     * online ones, and makes this activity the item click listener.
     */
    private void setupFilterList() {
        Iterator<TImageFilterInfo> it = getLightingManager().getAllItems().iterator();
        ArrayList<TImageFilterInfo> tpInfoList = new ArrayList<TImageFilterInfo>();
        while (it.hasNext()) {
            tpInfoList.add(it.next());
        }

        ArrayList<TImageFilterInfo> onlineFilterInfos = buildOnlineFilterInfos();

        //new ArrayList to save infos
        int infoListSize = tpInfoList.size();
        int onlineFilterInfosSize = onlineFilterInfos != null ? onlineFilterInfos.size() : 0;
        int totalCount = infoListSize + onlineFilterInfosSize;
        ArrayList<TImageFilterInfo> infos = new ArrayList<TImageFilterInfo>(totalCount);
        // Online recommendations are placed first, so they lead the strip ahead of installed
        // effects.
        if (onlineFilterInfos != null && onlineFilterInfos.size() > 0) {
            for (int i = 0; i < onlineFilterInfos.size(); i++) {
                infos.add(onlineFilterInfos.get(i));
            }
        }
        if (tpInfoList != null && tpInfoList.size() > 0) {

            for (int i = 0; i < tpInfoList.size(); i++) {
                infos.add(tpInfoList.get(i));
            }
        }

        // A new adapter starts with no prior selection; applyFilterInfo sets one after calling
        // this.
        filterAdapter = new LightingHorizontalListAdapter(this, getLocalImageLoader(), infos);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(this);
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(String message) {
        dialogMessage = message;
    }
}
