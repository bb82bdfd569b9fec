/*
 * Drives the picture-in-picture styling screen, where the user's photo is shown as a masked,
 * movable foreground inside a scene frame, over a blurred copy of the same photo drawn on a GL
 * surface. On first show the selected URI is cropped by BatchImageProcessor and the result goes to
 * DidProcessed. That stores it as the foreground and starts AsynPIPCropImageTask, whose result
 * onCropComplete blurs into the background. All bitmaps, the cover, the chosen scene and the final
 * matrix live on the host PipStyleActivity, so views can be rebuilt from it. A horizontal list
 * offers online recommendations and local scenes, and a slide-in library overlay lists
 * downloadable scenes. Downloads and picked replacement photos feed back through the same
 * callbacks.
 */
package com.calmedex.pip.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.adbuttonlib.TWebBrowActivity;
import com.brinedor.comlib.ui.HorizontalListView;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.global.SimpleDialogFragment;
import com.brinedor.view.actionbar.CommonActionBarView;
import com.google.gson.Gson;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.Manage.OnlineGridViewAdapter;
import com.calmedex.ResourceOnlineLibrary.pip.PipResourceManager;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagerender.ImageGLSurfaceView;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;
import com.calmedex.pip.helpr.AsynPIPCropImageTask;
import com.calmedex.pip.model.PIPHorizontalListAdapter;
import com.calmedex.pip.model.TDFSceneInfo;
import com.calmedex.piprender.ESceneCatalog;
import com.calmedex.piprender.ESceneMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import unnamed.BatchImageProcessor;
import unnamed.DensityUtil;
import unnamed.AppConstants2;
import unnamed.BitmapRecycler;
import unnamed.HttpRequester;
import unnamed.ImageWorker3;
import unnamed.JsonResponseHandler;
import unnamed.MaskDrawable;
import unnamed.MaterialUrls;
import unnamed.DensityUtil;
import unnamed.DensityUtil;
import unnamed.OnlineIconLoader;
import unnamed.OnlineJsonParser;
import unnamed.OnlineResCategory;
import unnamed.OnlineResGroup;
import unnamed.OnlineUpdateChecker;
import unnamed.PageTracker;
import unnamed.PipImageWorker;
import unnamed.PreferenceHelper;
import unnamed.RecommendResManager;
import unnamed.ResAvailabilityChecker;
import unnamed.ResDownloader;
import unnamed.ResourceManager;

import calmedex.sephiroth.android.library.imagezoom.MaskScrollImageViewTouch;

public class PipStyleFragment extends Fragment implements BatchImageProcessor.CropImagesListener, SurfaceHolder.Callback, AdapterView.OnItemClickListener, CommonActionBarView.OnAcceptListener, OnlineGridViewAdapter.ItemListener, AsynPIPCropImageTask.CropListener {
    private static final String TAG = "PipStyleFragment";
    /**
     * Request type for the first crop of the selected photo; DidProcessed branches on it to set
     * both foreground and background from one image.
     */
    private static final int KCropSourceBitMap = 1000;
    /**
     * Request type for a photo picked from the context menu; DidProcessed hands it to
     * replaceProcessImage, which reads bWillReplaceBackground to decide where it goes.
     */
    private static final int KReplaceBGFORE = 2000;
    /**
     * Request code for the gallery picker; onActivityResult handles only this code and ignores any
     * other result.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    /**
     * Cap on uninstalled recommendations that getOnlineArrayItem adds; the calmedex2pip item is
     * added on top of this count, so the online part can hold up to four entries.
     */
    private static final int KMaxRecommend = 3;
    /**
     * Marks the synthetic calmedex2pip item. onItemClick checks this id to show the download dialog
     * instead of loading a scene.
     */
    private static final int KRecommendId = -200;

    /**
     * GL view that renders the blurred background; its render's previous source bitmap is recycled
     * whenever onCropComplete swaps in a new one.
     */
    private ImageGLSurfaceView mSurfaceView;
    /**
     * Masked, pannable foreground view; its display matrix is what nextBtnClicked hands to the
     * activity for the final render.
     */
    private MaskScrollImageViewTouch mForeImageView;
    private ImageWorker3 mImageWorker;
    /**
     * Set in onCreate from saved state or arguments and written back in onSaveInstanceState, so a
     * recreated fragment reloads the same photo.
     */
    private Uri selectedImageUri;
    private PIPHorizontalListAdapter mListAdapter;
    private PipStyleActivity mStyleActivity;
    private ImageView mCoverImageView;
    private HorizontalListView mPipListView;
    private Button mModelSelectBtn;
    /**
     * Longest edge for crops; starts at 612, is reset by getCropMaxPix only when the initial crop
     * starts, and is reused as is for photos picked later.
     */
    private int KMaxPix = 612;
    /**
     * Blur filter name read from resources in onCreateView; onCropComplete applies it once to
     * produce the background bitmap.
     */
    private String gsFilterName = null;
    /**
     * Filter name the surface is switched to after blurring, so the stored blurred bitmap is drawn
     * with the origin filter.
     */
    private String kDefaultFilterName = null;
    /**
     * Scene currently shown; its frameRect and sceneSize place the foreground, it picks cover and
     * mask, and nextBtnClicked serializes it.
     */
    private TDFSceneInfo pipInfo;
    /**
     * Created in onCreate on the main thread, so the delayed requestOnline posted from
     * btnLibraryClicked runs on that thread.
     */
    private Handler onlineRequestHandler;
    private BroadcastReceiver mDefaultReceiver = null;
    /**
     * Set by onContextItemSelected before the picker opens and read only when the cropped pick
     * reaches replaceProcessImage.
     */
    private boolean bWillReplaceBackground;
    /**
     * Last resource passed to goDownloadInfo; the share broadcast receiver downloads this one
     * again after a successful share.
     */
    private TResInfo downloadInfo;
    private ImageWorker3 mListImageWorker;
    private View onlineView;
    private CommonActionBarView acctionBarView;
    private OnlineGridViewAdapter gridViewAdapter = null;
    /**
     * Section name to list of not-installed resources for the library grid; LinkedHashMap keeps
     * sections in the order parseJsonData inserted them. parseJsonData adds to it and
     * refreshGridViewDataWhenDownloadFinished removes from it, each change followed by
     * notifyDataSetChanged on the grid adapter.
     */
    private LinkedHashMap<String, ArrayList<TResInfo>> sectionInfos = new LinkedHashMap<String, ArrayList<TResInfo>>();
    private ListView listView;
    private int mImageThumbSize;
    private Button btnLibrary;
    /**
     * True while the library overlay is meant to be visible; onGridItemClicked ignores taps when
     * it is false.
     */
    public boolean isShow = false;
    SimpleDialogFragment simpleDialogFragment;
    /**
     * True while the overlay list's first visible row is row 0; onFling closes the overlay only in
     * that state.
     */
    private boolean viewIsFirstShow = true;
    /**
     * Set at the start of onDestroy; asynchronous callbacks check it and return so they don't
     * touch views of a destroyed fragment.
     */
    private boolean isActivityDestroy = false;
    private GestureDetector gestureDetector;
    boolean selectedStateChanged = false;

    /**
     * Stores the URI string under "SelectedImageUri", the same key onCreate reads and
     * onSaveInstanceState writes.
     */
    public static PipStyleFragment newInstance(String SelectedImageUri) {
        PipStyleFragment f = new PipStyleFragment();
        Bundle args = new Bundle();

        args.putString("SelectedImageUri", SelectedImageUri);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.v("PipStyleFragment onCreate", "PipStyleFragment onCreate");
        // The cast requires the host to be PipStyleActivity; any other host throws
        // ClassCastException here.
        mStyleActivity = ((PipStyleActivity) this.getActivity());
        onlineRequestHandler = new Handler();

        if (getArguments() == null) {
            Log.e(TAG, "getArguments() is null");
        }
        // Saved state wins over arguments, so after recreation the URI saved in
        // onSaveInstanceState is used even though arguments are still present.
        String tempUri = savedInstanceState != null ? savedInstanceState.getString("SelectedImageUri") : getArguments().getString("SelectedImageUri");
        selectedImageUri = Uri.parse(tempUri);
        // The receiver must be built before onRegisterReceiver registers it, which is why these
        // two calls keep this order.
        initReceiver();
        onRegisterReceiver();
        initListViewGestureDetector();

    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        if (selectedImageUri != null) {
            savedInstanceState.putString("SelectedImageUri", selectedImageUri.toString());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Registers on the activity rather than the fragment; onDestroy unregisters the same receiver
     * from the activity. Of the three actions, only the share action leads to any work in the
     * receiver.
     */
    protected void onRegisterReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MATERIAL_ADDED");
        filter.addAction("ACTION_MATERIAL_REMOVE");
        filter.addAction("ACTION_MAG_MATERIAL_SHARETOWECHAT");
        mStyleActivity.registerReceiver(mDefaultReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.v("PipStyleFragment onCreateView", "PipStyleFragment onCreateView");
        // Filter names are read before setupViews and setupOpenGLView, and mSurfaceView stays null
        // until setupOpenGLView has run.
        final View v = inflater.inflate(R.layout.pip_style, container, false);
        kDefaultFilterName = getResources().getString(R.string.origin);
        gsFilterName = getResources().getString(R.string.gaussianblur);
        mModelSelectBtn = (Button) v.findViewById(R.id.modelselect_btn);
        registerForContextMenu(mModelSelectBtn);
        setupViews(v);
        setupOpenGLView(v);
        // Crops only when the activity has no source bitmap yet, so a recreated fragment reuses
        // the bitmap kept on the activity instead of decoding the photo again.
        if (mStyleActivity.getSourceBitmap() == null) {
            cropImagsTask = new BatchImageProcessor();
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(selectedImageUri);
            cropImagsTask.setImageUris(uris);
            // Example: xdpi 320 and widthPixels 1080 give 612; the crop result then comes back to
            // DidProcessed tagged KCropSourceBitMap.
            KMaxPix = getCropMaxPix();
            cropImagsTask.setMaxPix(KMaxPix);
            cropImagsTask.setListener(this);
            cropImagsTask.setRequestType(KCropSourceBitMap);
            // The empty array is only the execute argument; the URIs were already handed over
            // through setImageUris.
            cropImagsTask.execute(new ArrayList[0]);
        }
        final RelativeLayout adContainerLayout = (RelativeLayout) v.findViewById(R.id.bannerContainerID);
        // The banner slot is hidden on large screens and for ad-free users; setupViews may also
        // hide it based on the banner config.
        if (CalmedexApplication.isLargeScreen() || CalmedexApplication.getInstance().isAdFree(getActivity())) {
            adContainerLayout.setVisibility(View.GONE);
        }
        btnLibrary = (Button) v.findViewById(R.id.library_btn);
        btnLibrary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnLibraryClicked(v);
            }
        });
        // Waits for the first layout so mPipListView has a measured height, then makes the library
        // button a square of that height; the listener removes itself so it runs once.
        btnLibrary.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                btnLibrary.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (btnLibrary != null) {
                    ViewGroup.LayoutParams layoutParam = btnLibrary.getLayoutParams();
                    if (layoutParam != null) {
                        layoutParam.height = mPipListView.getHeight();
                        layoutParam.width = mPipListView.getHeight();
                        btnLibrary.setLayoutParams(layoutParam);
                    }
                }

            }
        });
        checkNewInfo();
        return v;
    }

    private void checkNewInfo() {

        // The button switches to the "new" background only when the response reports new PIP_SCENE
        // resources; a null response leaves the button unchanged.
        OnlineUpdateChecker.getInstance().checkUpdate(new OnlineUpdateChecker.UpdateListener() {
            @Override
            public void onResult(JSONObject responseInfo) {
                if (responseInfo != null) {
                    boolean hasNewRes = OnlineUpdateChecker.getInstance().hasNewRes(responseInfo, EOnlineResType.PIP_SCENE);
                    if (hasNewRes) {
                        if (btnLibrary != null) {
                            btnLibrary.setBackgroundResource(R.drawable.btn_tab_library_new);
                        }
                    } else {
                        if (btnLibrary != null) {
                            btnLibrary.setBackgroundResource(R.drawable.btn_tab_library);
                        }
                    }

                }
            }
        });
    }

    /**
     * Stores the current epoch milliseconds as text as the last check time for PIP_SCENE and
     * clears the "new" badge; called each time library data is loaded.
     */
    private void updateResCheckTime() {
        Date date = new Date();
        String time = Long.valueOf(date.getTime()).toString();
        OnlineUpdateChecker.getInstance().saveLocalUpdateTime(EOnlineResType.PIP_SCENE, time);

        //update visual
        if (btnLibrary != null) {
            btnLibrary.setBackgroundResource(R.drawable.btn_tab_library);
        }
    }

    /**
     * Only a share broadcast carrying sharesucceed=true does work: it logs an analytics event,
     * marks downloadInfo as shared and starts its download. Nothing happens if downloadInfo was
     * never set.
     */
    private void initReceiver() {
        if (mDefaultReceiver == null) {
            mDefaultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Log.v("PipStyleFragment", "PipStyleFragmentBroadcastReceiver on receiver");
                    if (action != null && action.equalsIgnoreCase("ACTION_MAG_MATERIAL_SHARETOWECHAT")) {

                        boolean bShareSucceed = intent.getBooleanExtra("sharesucceed", false);
                        if (bShareSucceed) {

                            FlurryAgent.logEvent("ShareToWXSuccess");
                            if (downloadInfo != null) {
                                PreferenceHelper.markShared(downloadInfo);
                                downloadOnlineInfo(downloadInfo);
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * Built once; it is fed from the overlay list's touch listener in btnLibraryClicked. onDown
     * returns true so the detector keeps tracking the gesture, and only onFling acts.
     */
    private void initListViewGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(mStyleActivity, new GestureDetector.OnGestureListener() {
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

                /**
                 * * 监听屏幕滑动
                 */
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    System.out.println("onFling");
                    // A missing start event is replaced by the end event, which makes both
                    // differences zero so the close check below cannot pass.
                    if (e1 == null)
                        e1 = e2;
                    Log.i(TAG, "onFling,e1,x:" + (e2.getX() - e1.getX()) + "  y:" + (e2.getY() - e1.getY()) + "  distanceX" + distanceX + "  distanceY" + distanceY);
                    // GestureDetector passes fling velocities in pixels per second as the last two
                    // arguments. Example: a drag from y 300 to y 420 at 800 px/s with the list at
                    // its top gives 120 > 50 and 800 > 100, so the overlay slides out.
                    if (e2.getY() - e1.getY() > 50 && Math.abs(distanceY) > 100 && viewIsFirstShow) {
                        isShow = false;
                        animation(false);
                    }

                    return false;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    System.out.println("onDown");
                    return true;
                }
            });
        }
    }

    /**
     * Places the banner in the fragment's root view; any exception from the ad factory is logged
     * and not rethrown.
     */
    protected void createFragmentAdView() {
        try {
            FotoAdFactory.createAdBanner(mStyleActivity, getView(), FotoAdFactory.BANNER_PIP, 44);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * @return 在线推荐中本地尚不存在的项（最多KMaxRecommend个），可能包括wantu2pip推荐项；无网络时为null
     */
    private ArrayList<TDFSceneInfo> getOnlineArrayItem() {
        // Returns null when there is no network. Otherwise it returns up to KMaxRecommend
        // recommended scenes that are not installed, with the calmedex2pip item placed right after
        // the first one. Example: recommendations A (installed), B, C, D, E give [B, calmedex2pip, C,
        // D]. With no usable recommendation the list holds only the calmedex2pip item, or is empty
        // when that item is not offered.
        ArrayList<TDFSceneInfo> list = null;
        if (!DensityUtil.isNetworkAvailable(getActivity())) {
            return null;
        }
        list = new ArrayList<TDFSceneInfo>();
        List<TResInfo> recommendList = RecommendResManager.getInstance().getRecommendList(EOnlineResType.PIP_SCENE);
        if (null != recommendList) {
            Iterator<TResInfo> iterator = recommendList.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                TResInfo next = iterator.next();
                EResType resType = EResType.ONLINE;
                // Recommendations are filtered with the same resId and SCENE_MODE1 check that
                // parseJsonData uses for the library grid.
                boolean existedByResId = mStyleActivity.getResourceManager().isExistedByResId(next.resId, ESceneMode.SCENE_MODE1);
                if (!existedByResId) {
                    // i counts only added scenes, so once three are added the loop keeps iterating
                    // but adds nothing more.
                    if (i < KMaxRecommend) {
                        TDFSceneInfo tdfSceneInfo = TDFSceneInfo.sceneByInfo(next.getName(), next.icon, ESceneMode.SCENE_MODE1, resType,
                                next.otherAppStoreId, next.dlUrl, next.shareStyleID, next.wxdlShareInfo, next.sinadlShareInfo, next.needSharing);
                        tdfSceneInfo.resId = next.resId;
                        tdfSceneInfo.zipUrl = next.zipUrl;
                        tdfSceneInfo.version = next.version;
                        list.add(tdfSceneInfo);
                        // The calmedex2pip item goes in only after the first added scene, which
                        // puts it in second place.
                        if (0 == i) {
                            TDFSceneInfo calmedex2pipItem = calmedex2PipItem();
                            if (null != calmedex2pipItem) {
                                list.add(calmedex2pipItem);
                            }
                        }
                        i++;
                    }
                }
            }
        }
        // With no usable recommendation the calmedex2pip item is the sole online entry, if it is
        // offered.
        if (list.size() <= 0) {
            TDFSceneInfo calmedex2pipItem = calmedex2PipItem();
            if (null != calmedex2pipItem) {
                list.add(calmedex2pipItem);
            }
        }
        return list;
    }

    /**
     * Returns null on tablets, when the package named in AppConstants2 is installed, or if either
     * check throws. Otherwise it returns a RES item with resId KRecommendId, which onItemClick
     * turns into the download dialog.
     */
    private TDFSceneInfo calmedex2PipItem() {
        TDFSceneInfo info = null;
        try {
            boolean b = !DensityUtil.isTablet() && !DensityUtil.isAppInstalled(CalmedexApplication.appContext, AppConstants2.appPackageName);
            if (b) {
                info = new TDFSceneInfo();
                info.resId = KRecommendId;
                info.name = "calmedex2pip";
                // The icon field holds the drawable resource id written as a decimal string rather
                // than a path or URL.
                info.icon = String.valueOf(R.drawable.calmedex2pip);
                info.setResType(EResType.RES);
                info.setMode(ESceneMode.SCENE_MODE1);
            }
        } catch (Throwable ignore) {

        }
        return info;
    }

    @Override
    public void onPause() {

        // The GL view is paused and resumed only once its renderer exists, guarding calls made
        // before the surface is set up.
        if (mSurfaceView != null && mSurfaceView.getRender() != null) {
            mSurfaceView.onPause();
        }

        super.onPause();
        Log.v("PipStyleFragment onPause", "PipStyleFragment onPause");


    }

    @Override
    public void onResume() {

        super.onResume();

        if (mSurfaceView != null && mSurfaceView.getRender() != null) {
            mSurfaceView.onResume();
        }
        Log.v("PipStyleFragment onResume", "PipStyleFragment onResume");

        // A new banner is created on every resume unless the user is ad-free.
        if (!CalmedexApplication.getInstance().isAdFree(mStyleActivity)) {
            createFragmentAdView();
        }
        PageTracker.getInstance().trackPage(CalmedexApplication.appContext, "画中画页面");
    }

    @Override
    public void onDestroy() {
        // The flag is raised before anything else so callbacks that arrive during teardown already
        // see it.
        isActivityDestroy = true;
        super.onDestroy();
        if (mCoverImageView != null) {
            mCoverImageView.setImageBitmap(null);
        }

        if (mForeImageView != null) {
            //set image to null not recycle image
            mForeImageView.setImageBitmap(null);
        }

        // Only the initial crop task is kept in a field, so only its listener is detached here.
        if (cropImagsTask != null) {
            cropImagsTask.setListener(null);
        }

        System.gc();
        // Pairs with onRegisterReceiver, which registered the receiver on the same activity.
        mStyleActivity.unregisterReceiver(mDefaultReceiver);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        Log.v("surfaceCreated", "surfaceCreated");
        // On first load the background is not ready yet and reaches the surface later through
        // onCropComplete; after recreation the activity's stored background is shown at once.
        if (mStyleActivity.getBgSourceBitmap() != null) {
            mSurfaceView.setSourceBitmap(mStyleActivity.getBgSourceBitmap());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        Log.v("surfaceChanged", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onCropStart(int requestType) {

    }


    /**
     * Only logs; the empty null check performs nothing.
     */
    @Override
    public void onCropFailed(Exception ex) {

        Log.v("PipStyleFragment", "PipStyleFragment onCropFailed");
        if (mStyleActivity != null) {
        }
    }

    /**
     * Holds the initial crop started in onCreateView; the crop in onActivityResult uses a local
     * variable of the same name and is not stored here.
     */
    BatchImageProcessor cropImagsTask;

    /**
     * All three menu entries share the button's id, so the chosen entry is matched by its title
     * text. Cancel or any other title returns false and does nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean bselect = false;
        String title1 = getResources().getString(R.string.replace_foreground_image);
        String title2 = getResources().getString(R.string.replace_background_image);
        // Reset on every selection so a foreground pick is not routed to the background by an
        // earlier background pick.
        bWillReplaceBackground = false;
        if (item.getTitle().toString().equalsIgnoreCase(title1)) {
            Log.v("menuitemselected", "item1");

            doPickPhotoFromGallery();


        } else if (item.getTitle().toString().equalsIgnoreCase(title2)) {
            bWillReplaceBackground = true;
            Log.v("menuitemselected", "item2");

            doPickPhotoFromGallery();


        } else {
            return bselect;
        }
        return true;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getResources().getString(R.string.select_image));
        // Every entry uses group 0, the button's id and order 0, which is why
        // onContextItemSelected cannot tell them apart by id.
        menu.add(0, v.getId(), 0, getResources().getString(R.string.replace_foreground_image));
        menu.add(0, v.getId(), 0, getResources().getString(R.string.replace_background_image));
        menu.add(0, v.getId(), 0, getResources().getString(R.string.cancel));
    }

    /**
     * Receives the AsynPIPCropImageTask result, blurs it with gsFilterName on the GL view, and
     * takes the blurred bitmap back through the Handler. A null result only logs.
     */
    @Override
    public void onCropComplete(Bitmap croppedImage, int requestType) {

        if (isActivityDestroy) return;
        if (croppedImage == null) {
            Log.v("cropImagefail", "cropImagefail");
        }
        if (croppedImage != null) {
            mSurfaceView.processImage(croppedImage, gsFilterName, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg != null && msg.obj != null) {
                        Bitmap outputBitmap = (Bitmap) msg.obj;
                        // The blurred bitmap becomes the activity's background, which
                        // surfaceCreated pushes back to the surface after recreation.
                        mStyleActivity.setBgSourceBitmap(outputBitmap);
                        mSurfaceView.setFilterName(kDefaultFilterName);
                        // The render's previous source is recycled before the new bitmap is set,
                        // so each background swap releases the bitmap it replaces.
                        BitmapRecycler.recycle(mSurfaceView.getRender().getSourceBitmap());
                        mSurfaceView.setSourceBitmap(outputBitmap);
                    }
                }
            });

        }

    }

    /**
     * Builds the action bar, the scene list with online entries first and local ones after, the
     * cover, the mask and the foreground frame. pipInfo from the activity must be non-null, since
     * its sceneSize and frameRect are dereferenced.
     */
    private void setupViews(final View v) {

        if (isActivityDestroy) return;
        acctionBarView = (CommonActionBarView) v.findViewById(R.id.acctionBarView);
        acctionBarView.setOnAcceptListener(this);
        acctionBarView.setActionBarTitle(getResources().getString(R.string.pip_style));
        acctionBarView.setAcceptBarResId(R.drawable.ic_action_next_item);
        acctionBarView.setSaveTitle(getResources().getString(R.string.next));


        RelativeLayout adContainerLayout = (RelativeLayout) v.findViewById(R.id.bannerContainerID);
        if (!MaterialUrls.shouldShowBanner(CalmedexApplication.getInstance().getBannerConfig())) {
            adContainerLayout.setVisibility(View.GONE);
        }

        /**
         * list
         */
        //加本地画中画
        List<TDFSceneInfo> locallist = mStyleActivity.getResourceManager().MutableInfoArrayWithCatalog(ESceneCatalog.SCENE_RECTANGLE_SHAPE, ESceneMode.SCENE_MODE1);
        locallist.iterator();

        // Copies the resource manager's list into a new ArrayList so the adapter gets its own list
        // object.
        Iterator<TDFSceneInfo> iterator = locallist.iterator();
        ArrayList<TDFSceneInfo> localInfoList = new ArrayList<TDFSceneInfo>();
        while (iterator.hasNext()) {
            TDFSceneInfo next = iterator.next();

            localInfoList.add(next);
        }
        ArrayList<TDFSceneInfo> onlineList = getOnlineArrayItem();
        int localItemsCounts = localInfoList != null ? localInfoList.size() : 0;
        int onlineItemsCounts = null != onlineList ? onlineList.size() : 0;
        int totalItemsCounts = localItemsCounts + onlineItemsCounts;
        ArrayList<TDFSceneInfo> datalist = new ArrayList<TDFSceneInfo>(totalItemsCounts);
        // Online items are inserted before local ones, so positions in the adapter start with the
        // recommendations.
        if (onlineList != null && onlineList.size() > 0) {
            for (int i = 0; i < onlineList.size(); i++) {
                datalist.add(onlineList.get(i));
            }
        }
        if (localInfoList != null && localInfoList.size() > 0) {
            for (int i = 0; i < localInfoList.size(); i++) {
                datalist.add(localInfoList.get(i));
            }
        }

        pipInfo = mStyleActivity.getSceneInfo();
        mPipListView = (HorizontalListView) v.findViewById(R.id.filter_list_view);
        mListAdapter = new PIPHorizontalListAdapter(mStyleActivity, getImageWorker(), datalist);
        mPipListView.setAdapter(mListAdapter);
        mPipListView.setOnItemClickListener(this);
        // Highlights the scene the activity already holds, found by the adapter's own lookup.
        int itemPosition = mListAdapter.getPositionByInfo(pipInfo);
        mListAdapter.setSelectPosition(itemPosition);
        /**
         * op image view
         */
        mForeImageView = (MaskScrollImageViewTouch) v.findViewById(R.id.foreImageView);
        mCoverImageView = (ImageView) v.findViewById(R.id.coverImageView);


        // The cover is computed once and cached on the activity; later views reuse it unless
        // reloadPIPByinfo replaces it.
        if (mStyleActivity.getCoverBitmap() == null) {
            Bitmap coverBitmap = mStyleActivity.getSceneCoverBitmap(pipInfo);
            mStyleActivity.setCoverBitmap(coverBitmap);
        }
        mCoverImageView.setImageBitmap(mStyleActivity.getCoverBitmap());
        /**
         * mask
         */
        Bitmap bmpMask = mStyleActivity.getSceneMaskBitmap(pipInfo);
        if (bmpMask != null) {
            mForeImageView.setMask(bmpMask);
        }


        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Display width minus 10 dp, or 290 dp minus 10 dp on large screens. Example: widthPixels
        // 1080 at density 3 gives 1050; with sceneSize.x 700 the scale is 1.5.
        float width = dm.widthPixels - dm.density * 10;
        if (CalmedexApplication.isLargeScreen()) {
            width = DensityUtil.dpToPx(getActivity(), 290.0F) - dm.density * 10;
        }

        float scale = width / pipInfo.sceneSize.x;

        FrameLayout parentLayout = (FrameLayout) v.findViewById(R.id.pipOpenGLlayout);
        RelativeLayout.LayoutParams parentlp = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
        // The GL container is made a square with the screen's width on each side.
        parentlp.width = dm.widthPixels;
        parentlp.height = dm.widthPixels;
        parentLayout.setLayoutParams(parentlp);
        Rect imageRect = pipInfo.frameRect;

        // RightMargin and BottomMargin hold the frame's width and height. Example: frameRect
        // (100,120,500,620) at scale 1.5 gives left 150, top 180 and a 600 by 750 view.
        int LeftMargin = (int) (imageRect.left * scale);
        int TopMargin = (int) (imageRect.top * scale);
        int RightMargin = (int) ((imageRect.right - imageRect.left) * scale);
        int BottomMargin = (int) ((imageRect.bottom - imageRect.top) * scale);

        FrameLayout.LayoutParams glLp = new FrameLayout.LayoutParams(RightMargin, BottomMargin);
        glLp.setMargins(LeftMargin, TopMargin, 0, 0);
        glLp.gravity = Gravity.TOP | Gravity.LEFT;
        mForeImageView.setLayoutParams(glLp);
        // Resetting the matrix drops any pan or zoom tied to a previous frame size.
        mForeImageView.resetDisplayMatrix();

        if (mStyleActivity.getSourceBitmap() != null) {
            Bitmap homerBitmap = mStyleActivity.getSourceBitmap();
            mForeImageView.setImageBitmap(homerBitmap, true);
            // Centers the view on the bitmap's midpoint, e.g. (306, 204) for a 612 by 408 bitmap.
            PointF point = new PointF((float) homerBitmap.getWidth() / 2.0f, (float) homerBitmap.getHeight() / 2.0f);
            mForeImageView.setImageCenterPoint(point, homerBitmap.getWidth(), homerBitmap.getHeight());

        }

    }

    /**
     * Registers this fragment as the surface callback so surfaceCreated can hand the background to
     * the GL view.
     */
    private void setupOpenGLView(final View v) {
        if (isActivityDestroy) return;
        mSurfaceView = (ImageGLSurfaceView) v.findViewById(R.id.gl_image_view);
        mSurfaceView.getHolder().addCallback(this);
    }


    /**
     * BatchImageProcessor callback; the dialog shown here is dismissed by ProcessFailed or
     * DidProcessed.
     */
    @Override
    public void StartProcessing(int requestType) {
        if (isActivityDestroy) return;
        mStyleActivity.showProcessDialog(getResources().getString(R.string.processing_tip));
    }

    public void ProcessFailed(int requestType) {
        if (isActivityDestroy) return;
        mStyleActivity.dismissProcessDialog();
    }

    /**
     * Only the first output image is used. The initial crop sets the foreground, and when no
     * background exists yet it starts the background crop that ends in onCropComplete. A picked
     * photo goes to replaceProcessImage. Exceptions inside are swallowed.
     */
    @Override
    public void DidProcessed(ArrayList<Bitmap> outimages, int requestType) {

        if (isActivityDestroy) return;
        Log.v("CropImageDidProcessed", "CropImageDidProcessed");
        mStyleActivity.dismissProcessDialog();
        if (outimages.size() > 0) {
            try {

                if (KCropSourceBitMap == requestType) {
                    Bitmap output = outimages.get(0);
                    mStyleActivity.setSourceBitmap(output);
                    if (mStyleActivity.getBgSourceBitmap() == null) {
                        if (output != null && !output.isRecycled()) {
                            // The task's result arrives in onCropComplete, which blurs it into the
                            // background.
                            AsynPIPCropImageTask task = new AsynPIPCropImageTask(output);
                            task.setListener(this);
                            task.execute(new Context[]{getActivity()});
                        }
                    }
                    if (mForeImageView != null && output != null && !output.isRecycled()) {
                        mForeImageView.setImageBitmap(output, true);
                        PointF point = new PointF((float) output.getWidth() / 2.0f, (float) output.getHeight() / 2.0f);
                        mForeImageView.setImageCenterPoint(point, output.getWidth(), output.getHeight());
                    }

                } else if (KReplaceBGFORE == requestType) {
                    Bitmap output = outimages.get(0);
                    if (output != null && !output.isRecycled()) {
                        replaceProcessImage(output);
                    }
                }


            } catch (Exception e) {

            }
        }

    }

    /**
     * Only an OK result with data and PHOTO_PICKED_WITH_DATA starts work. The picked URI is
     * cropped with the current KMaxPix and tagged KReplaceBGFORE, so DidProcessed routes it to
     * replaceProcessImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode != Activity.RESULT_OK)
            return;
        if (intent != null) {
            Log.v("resultCode", String.valueOf(resultCode));
            Log.v("requestCode", String.valueOf(requestCode));
            switch (requestCode) {

                case PHOTO_PICKED_WITH_DATA:
                    Uri url = intent.getData();
                    // intent.getData() is dereferenced directly, so a result without a URI throws
                    // here.
                    Log.v("url", url.toString());
                    mStyleActivity.showProcessDialog(getResources().getString(R.string.processing_tip));
                    BatchImageProcessor cropImagsTask = new BatchImageProcessor();
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    uris.add(url);
                    cropImagsTask.setImageUris(uris);
                    cropImagsTask.setListener(this);
                    cropImagsTask.setMaxPix(KMaxPix);
                    cropImagsTask.setRequestType(KReplaceBGFORE);
                    cropImagsTask.execute(new ArrayList[0]);


                    break;
                default:
                    break;
            }


        }
    }

    /**
     * A new background runs through the same crop and blur path as the first load. A new
     * foreground replaces the activity's source bitmap, releases the bitmap the view showed, then
     * displays and centers the new one.
     */
    private void replaceProcessImage(Bitmap newBitmap) {
        if (bWillReplaceBackground) {
            AsynPIPCropImageTask task = new AsynPIPCropImageTask(newBitmap);
            task.setListener(this);
            task.execute(new Context[]{getActivity()});
        } else {
            mStyleActivity.setSourceBitmap(newBitmap);
            Log.v("willreplaceForeImage", "willreplaceForeImage");
            if (mForeImageView != null) {


                try {
                    // The view's drawable is expected to be a MaskDrawable; if the cast or access
                    // fails, the catch clears the view without recycling anything.
                    MaskDrawable drawable = (MaskDrawable) mForeImageView.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    mForeImageView.setImageBitmap(null, true);
                    BitmapRecycler.recycle(bitmap);
                } catch (Exception e) {
                    mForeImageView.setImageBitmap(null, true);
                }

                mForeImageView.setImageBitmap(newBitmap, true);
                PointF point = new PointF((float) newBitmap.getWidth() / 2.0f, (float) newBitmap.getHeight() / 2.0f);
                mForeImageView.setImageCenterPoint(point, newBitmap.getWidth(), newBitmap.getHeight());

            }

        }


    }


    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return Intent.createChooser(intent, "选择图片");
    }

    //----------------------------------- Pick Photo From Gallery------------------------------------
    protected void doPickPhotoFromGallery() {
        try {


            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
            Toast.makeText(getActivity(), R.string.photoPickerNotFoundText1, Toast.LENGTH_LONG).show();
        }
    }


    //----------------------------------- End Pick Photo From Gallery------------------------------------
    public void backBtnClicked(View v) {
        if (mStyleActivity != null)
            mStyleActivity.handleBackPress();
    }

    /**
     * When a scene is set, its share button info is copied to a static field on ResourceManager
     * and the scene is stored as JSON under "gsonString" in the "saveAndShareInfo" preferences.
     * The foreground's display matrix is then handed over before the processing fragment is shown.
     */
    public void nextBtnClicked(View v) {
        if (mStyleActivity != null) {
            if (mStyleActivity.getSceneInfo() != null) {
                if (mStyleActivity.getSceneInfo().shareButtonInfo != null) {
                    // The check reads the activity's scene but copies from pipInfo; setupViews and
                    // reloadPIPByinfo keep the two pointing to the same scene.
                    ResourceManager.shareButtonInfo = pipInfo.shareButtonInfo;
                }

                String gsonString = new Gson().toJson(pipInfo);
                SharedPreferences preferences = getActivity().getSharedPreferences("saveAndShareInfo", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("gsonString", gsonString);
                editor.apply();
            }

            Matrix m = mForeImageView.getDisplayMatrix();
            mStyleActivity.setMatrix(m);
            mStyleActivity.showProcessFragment();
        }

    }

    public Matrix getForeBitmapDisplayMatrix() {
        Matrix m = mForeImageView.getDisplayMatrix();
        return m;
    }

    /**
     * Selection and scrolling update before the item type decides the action. ONLINE items go to
     * download, ASSET and NETWORK items load only if the resource manager still finds them, and
     * the calmedex2pip item opens the download dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (mListAdapter != null && mListAdapter.getItem(position) != null) {
            if (mListAdapter.getItem(position) instanceof TDFSceneInfo) {
                TDFSceneInfo info = (TDFSceneInfo) mListAdapter.getItem(position);
                setListViewSelectedByIndex(position);
                scrollToVisiableByItemView(position, view);

                // Online scenes are downloaded. Asset and network scenes are loaded only if the
                // resource manager still has them. The calmedex2pip item opens the download dialog.
                if (info.getResType() == EResType.ONLINE) {
                    goDownloadInfo(info);
                } else if (info.getResType() == EResType.ASSET || info.getResType() == EResType.NETWORK) {
                    boolean bExisted = mStyleActivity.getResourceManager().isExistedByResId(info.resId, ESceneMode.SCENE_MODE1);
                    if (bExisted) {
                        mStyleActivity.setSceneInfo(info);
                        reloadPIPByinfo(info);
                    }
                } else if (info.getResType() == EResType.RES && info != null && info.resId == KRecommendId) {
                    showSimpleDialogFragment();
                }
            }
        }

    }

    /**
     * The field is non-null while a dialog exists, so repeated taps do not stack dialogs. Both
     * buttons dismiss it and clear the field so the next tap can show it again.
     */
    public void showSimpleDialogFragment() {
        StaticFlurryEvent.logFabricEvent("PIPADResInCalmedexPip", "value", "show");
        if (simpleDialogFragment == null) {
            simpleDialogFragment = new SimpleDialogFragment();
            simpleDialogFragment.setShowNegativeButton(true);
            simpleDialogFragment.setPositiveText("Download");
            simpleDialogFragment.setNegativeText("No, thanks.");
            simpleDialogFragment.setTitle(getResources().getString(R.string.tip));
            simpleDialogFragment.setMessage("Download PIP Camera to get more PIP effects.");
            simpleDialogFragment.setListener(new SimpleDialogFragment.DialogListener() {
                @Override
                public void onPositiveClick() {
                    if (simpleDialogFragment != null) {
                        simpleDialogFragment.dismiss();
                        simpleDialogFragment = null;
                    }
                    HashMap<String, String> stringStringHashMap = new HashMap<>();
                    StaticFlurryEvent.logFabricEvent("PIPADResInCalmedexPip", "value", "click");
                    goDownloadApp();
                }

                @Override
                public void onNegativeClick() {
                    if (simpleDialogFragment != null) {
                        simpleDialogFragment.dismiss();
                        simpleDialogFragment = null;
                    }
                }
            });
            if (isAdded() && getActivity() != null)
                simpleDialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Opens the link in TWebBrowActivity under the extra key "webUriString"; any error while
     * starting it is swallowed.
     */
    public void goDownloadApp() {
        try {
            String webStringBuy = "https://ad.apps.fm/APPS_FM_LINK_ID";
            if (webStringBuy != null && webStringBuy.length() > 0) {
                Intent intent = new Intent(mStyleActivity, TWebBrowActivity.class);
                intent.putExtra("webUriString", webStringBuy);
                startActivity(intent);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Indexes at or beyond the adapter's count are ignored.
     */
    private void setListViewSelectedByIndex(int index) {
        if (mPipListView != null && mPipListView.getAdapter() != null) {
            PIPHorizontalListAdapter adapter = (PIPHorizontalListAdapter) mPipListView.getAdapter();
            int itemCounts = adapter.getCount();
            if (index < itemCounts) {
                adapter.setSelectPosition(index);
            }
        }
    }

    /**
     * Scrolls so the neighbor of the tapped item stays visible, based on which half of the list
     * the item's center lies in. Left half: reveal the previous item plus a 5 dp gap, or scroll to
     * 0 for the first item. Right half: reveal the next item plus two gaps, or align the last item
     * with the right edge.
     */
    private void scrollToVisiableByItemView(int index, View view) {
        if (mPipListView != null && mPipListView.getAdapter() != null) {
            int itemCounts = mPipListView.getAdapter().getCount();
            int left = view.getLeft();
            int right = view.getRight();
            int width = view.getWidth();

            int lWidth = mPipListView.getWidth();
            int m5Width = DensityUtil.dpToPx(mStyleActivity, 5.0F);
            boolean left_ = left + (width / 2) < 0 + (lWidth / 2);

            if (left_) {
                if (index > 0 && mListAdapter != null) {
                    TDFSceneInfo itemInfo = (TDFSceneInfo) mListAdapter.getItem(index - 1);
                    int itemWdith = mListAdapter.getItemWdithByInfo(itemInfo);
                    // Example: left 40, previous item 180 wide, gap 15 gives 40 - 195 < 0, so the
                    // list scrolls by -155.
                    if (left - (itemWdith + m5Width) < 0) {
                        int res = itemWdith + m5Width - left;
                        Log.d(TAG, "PipStyleFragment left scroll:" + res);
                        mPipListView.scrollByHorizolOffset(-res);
                    }
                } else if (index == 0) {
                    mPipListView.scrollTo(0);
                }
            } else {
                if ((index + 1 < itemCounts) && mListAdapter != null) {
                    TDFSceneInfo itemInfo = (TDFSceneInfo) mListAdapter.getItem(index + 1);
                    int itemWdith = mListAdapter.getItemWdithByInfo(itemInfo);

                    // Example: right 900, next item 180 wide, gap 15, list 1000 wide gives 1110 >
                    // 1000, so the list scrolls by 110.
                    if (right + (itemWdith + (2 * m5Width)) > lWidth) {
                        int res = right + (itemWdith + (2 * m5Width)) - lWidth;
                        mPipListView.scrollByHorizolOffset(res);
                        Log.d(TAG, "PipStyleFragment right scroll:" + res);
                    }
                } else if ((index + 1) == itemCounts) {
                    mPipListView.scrollByHorizolOffset(right - lWidth);
                }
            }
        }
    }

    /**
     * Returns early on null input, no activity or no network, the last with a toast. Otherwise it
     * records the resource and downloads it only when ResAvailabilityChecker reports it is not
     * available.
     */
    public void goDownloadInfo(final TResInfo info) {

        //本地主动监测是否存在该资源并加载

        if (info == null || mStyleActivity == null) {
            return;
        }
        if (!DensityUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
            return;
        }
        // Stored before the check so a later share broadcast can download the same resource again.
        downloadInfo = info;
        ResAvailabilityChecker availabilityChecker = new ResAvailabilityChecker(mStyleActivity, downloadInfo);
        boolean bExisted = availabilityChecker.check();
        if (!bExisted) {
            //如果资源不可用,则准备下载
            if (downloadInfo != null) {
                downloadOnlineInfo(info);
            }
        }


    }

    /**
     * The processing dialog opens when the download starts and closes on finish or failure.
     * Progress updates are ignored, and a finished scene goes to downloadFinishedNewResInfo.
     */
    private void downloadOnlineInfo(TResInfo info) {
        if (info != null) {
            ResDownloader.getInstance().download(info, new ResDownloader.ResDownloadListener() {
                @Override
                public void downloadStart(TResInfo resInfo) {
                    if (resInfo != null && mStyleActivity != null) {
                        String pgPip = getResources().getString(R.string.processing_tip);
                        mStyleActivity.showProcessDialog(pgPip);
                    }
                }

                @Override
                public void downloadProgress(TResInfo resInfo, float progress) {

                }

                @Override
                public void downloadFinished(TDFSceneInfo finishedInfo) {
                    if (mStyleActivity != null) {
                        mStyleActivity.dismissProcessDialog();
                    }
                    downloadFinishedNewResInfo(finishedInfo);
                }

                @Override
                public void downloadFailed(TResInfo resInfo) {
                    if (mStyleActivity != null) {
                        mStyleActivity.dismissProcessDialog();
                        String downloadFailed = mStyleActivity.getResources().getString(R.string.download_failed);
                        Toast.makeText(mStyleActivity, downloadFailed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /**
     * If the scene's resId is already in the list (an online recommendation), it is replaced in
     * place and selected. Otherwise the list is rebuilt and the scene is selected by position. Its
     * grid entry is then pruned if the overlay exists, and the scene is loaded.
     */
    private void downloadFinishedNewResInfo(TDFSceneInfo info) {
        if (isActivityDestroy) return;
        if (info != null && mStyleActivity != null && mPipListView != null) {

            if (mListAdapter != null) {
                boolean bexisted = mListAdapter.isExistInfoById(info.resId);
                if (bexisted) {
                    mListAdapter.replaceAblsulateInfo(info);
                    int listpos = mListAdapter.getPositionByInfo(info);
                    mListAdapter.setSelectPosition(listpos);
                } else {
                    configListView();//刷新listView
                    int pos = mListAdapter.getPositionByInfo(info);
                    mListAdapter.setSelectPosition(pos);
                }

                if (onlineView != null && gridViewAdapter != null) {
                    refreshGridViewDataWhenDownloadFinished(info);
                }
            }
            reloadPIPByinfo(info);
        }
    }

    /**
     * Makes info the current scene on the activity and in pipInfo, then reloads cover and mask and
     * recomputes the foreground frame with the same scale as setupViews. It keeps the source
     * bitmap shown and re-centers it with the center point the view reports after the matrix
     * reset.
     */
    public void reloadPIPByinfo(final TDFSceneInfo info) {
        if (isActivityDestroy) return;
        if (info != null) {
            if (mStyleActivity != null) {
                mStyleActivity.setSceneInfo(info);
            }
            pipInfo = info;
        }

        // The old cover is cleared from both the view and the activity before the new one is
        // fetched, so neither keeps referencing the previous bitmap.
        mCoverImageView.setImageBitmap(null);
        mStyleActivity.setCoverBitmap((Bitmap) null);
        Bitmap bmp = mStyleActivity.getSceneCoverBitmap(info);
        mStyleActivity.setCoverBitmap(bmp);
        mCoverImageView.setImageBitmap(bmp);
        /**
         * mask
         */
        Bitmap bmpMask = mStyleActivity.getSceneMaskBitmap(pipInfo);
        mForeImageView.setMask(bmpMask);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels - dm.density * 10;
        if (CalmedexApplication.isLargeScreen()) {
            width = DensityUtil.dpToPx(getActivity(), 290.0F) - dm.density * 10;
        }


        float scale = width / pipInfo.sceneSize.x;
        Rect rect = pipInfo.frameRect;
        int LeftMargin = (int) (rect.left * scale);
        int TopMargin = (int) (rect.top * scale);
        int RightMargin = (int) ((rect.right - rect.left) * scale);
        int BottomMargin = (int) ((rect.bottom - rect.top) * scale);

        FrameLayout.LayoutParams glLp = new FrameLayout.LayoutParams(RightMargin, BottomMargin);
        glLp.setMargins(LeftMargin, TopMargin, 0, 0);
        glLp.gravity = Gravity.TOP | Gravity.LEFT;
        mForeImageView.setLayoutParams(glLp);
        mForeImageView.resetDisplayMatrix();

        if (mStyleActivity.getSourceBitmap() != null) {
            PointF centerPoint = mForeImageView.getImageCenterPointF();
            mForeImageView.setImageCenterPoint(centerPoint, mStyleActivity.getSourceBitmap().getWidth(),
                    mStyleActivity.getSourceBitmap().getHeight());

        }

    }

    /**
     * Without a connection it only shows an alert. The first open inflates the overlay, adds it
     * over the activity, slides it in, shows the dialog and calls requestOnline 550 ms later.
     * Later opens only slide the existing overlay in and reuse its data.
     */
    private void btnLibraryClicked(View v) {

        if (mStyleActivity != null) {
            if (!DensityUtil.isNetworkConnected(mStyleActivity)) {
                AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(mStyleActivity);
                mAlertBuilder.setTitle(getResources().getString(R.string.tip));
                mAlertBuilder.setMessage(getResources().getString(R.string.network_connect_error));
                mAlertBuilder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                mAlertBuilder.show();
                return;
            }

            btnLibrary.setBackgroundResource(R.drawable.btn_tab_library);

            isShow = true;
            if (onlineView == null) {
                int density = CalmedexApplication.appContext.getResources().getDisplayMetrics().densityDpi;
                // Screens at or below medium density (160 dpi) get the overlay layout without an
                // ad slot.
                if (DisplayMetrics.DENSITY_MEDIUM >= density) {
                    onlineView = LayoutInflater.from(mStyleActivity).inflate(R.layout.onlineshow_fragment_no_ad, null);
                } else {
                    onlineView = LayoutInflater.from(mStyleActivity).inflate(R.layout.onlineshow_fragment, null);
                }
                int displayWidth = FrameLayout.LayoutParams.MATCH_PARENT;
                int displayHeight = FrameLayout.LayoutParams.MATCH_PARENT;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayWidth, displayHeight);

                params.gravity = Gravity.BOTTOM;
                mStyleActivity.addContentView(onlineView, params);
                animation(true);
                String pgPip = getResources().getString(R.string.processing_tip);
                mStyleActivity.showProcessDialog(pgPip);
                onlineRequestHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestOnline();
                    }
                }, 550);

                // Tapping this area hides the overlay and, when ads may be shown, recreates the
                // fragment's banner.
                FrameLayout framelayout = (FrameLayout) onlineView.findViewById(R.id.layout_pre);
                framelayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isShow) {
                            isShow = false;
                            animation(false);
                            if (MaterialUrls.shouldShowAds(getActivity(), true)) {
                                createFragmentAdView();
                            }
                        }
                    }
                });
                listView = (ListView) onlineView.findViewById(R.id.listview);

                // The grid adapter needs the list's measured width and height, so it is built on
                // the first layout pass and the listener removes itself.
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        int width = listView.getWidth();
                        mImageThumbSize = getDimensionPixelSize();
                        int mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.online_image_thumbnail_spacing);
                        int mDownLoadHeight = getResources().getDimensionPixelSize(R.dimen.online_image_download_height);
                        gridViewAdapter = new OnlineGridViewAdapter(getActivity(), sectionInfos,
                                listView.getWidth(), listView.getHeight(), mImageThumbSize, getOnlineImageWorker());
                        gridViewAdapter.setItemListener(PipStyleFragment.this);
                        listView.setAdapter(gridViewAdapter);
                        int itemInRowGap = gridViewAdapter.gapBetweenChildrenInRow();
                        listView.setDividerHeight(itemInRowGap);
                    }
                });
                // Keeps viewIsFirstShow in step with whether the list is at its top, which onFling
                // needs before closing.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem == 0) {
                            viewIsFirstShow = true;

                            Log.i("log", "滑到顶部");
                        } else {
                            viewIsFirstShow = false;

                        }
                    }
                });
                // Touch events are fed to the gesture detector, and false is returned so the list
                // still scrolls normally.
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return false;
                    }
                });


            } else {
                animation(true);
            }
            onlineView.findViewById(R.id.listviewFramelayout);

            // The overlay's own banner is created on every open unless the user is ad-free.
            boolean ywOnLine = !CalmedexApplication.getInstance().isAdFree(mStyleActivity);
            if (ywOnLine) {
                createAdView();
            }
        }
    }

    public View getOnlineView() {
        return onlineView;
    }

    /**
     * true slides the overlay in and makes it visible; false slides it out and makes it INVISIBLE,
     * leaving it attached for reuse. onlineView must already exist.
     */
    public void animation(boolean flag) {
        if (isActivityDestroy) return;
        if (flag) { //显示在线图库
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    io.monsterx.R.dimen.abc_text_size_body_1_material);
            onlineView.startAnimation(animation);
            onlineView.setVisibility(View.VISIBLE);

        } else {
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    io.monsterx.R.dimen.abc_text_size_body_2_material);
            onlineView.startAnimation(animation);
            onlineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Created once with a PNG disk cache and 5% of memory for the in-memory cache, sized to the
     * thumbnail dimension; it loads icons for the horizontal scene list.
     */
    private ImageWorker3 getImageWorker() {
        if (mImageWorker == null) {
            ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(this.getActivity().getApplicationContext(), ImageCache.DEFAULT_CACHE_DIR);
            cacheParams.diskCacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.05f);
            mImageWorker = new PipImageWorker(getActivity(), getDimensionPixelSize());
            mImageWorker.init(getActivity().getSupportFragmentManager(), cacheParams);
        }
        return mImageWorker;
    }

    /**
     * Same cache setup as getImageWorker, but with OnlineIconLoader for the library grid icons.
     */
    private ImageWorker3 getOnlineImageWorker() {
        if (mListImageWorker == null) {
            ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(this.getActivity().getApplicationContext(), ImageCache.DEFAULT_CACHE_DIR);
            cacheParams.diskCacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.05f);
            mListImageWorker = new OnlineIconLoader(getActivity(), getDimensionPixelSize());
            mListImageWorker.init(getActivity().getSupportFragmentManager(), cacheParams);
        }
        return mListImageWorker;
    }


    private int getDimensionPixelSize() {
        return (getActivity().getResources().getDimensionPixelSize(R.dimen.online_image_thumbnail_size));
    }

    /**
     * Returns 428 when xdpi is below 160 or the screen is narrower than 400 px, otherwise 612.
     * Example: xdpi 240 with width 480 gives 612, and width 320 gives 428.
     */
    private int getCropMaxPix() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float den = dm.density;
        int denInt = dm.densityDpi;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        Log.e("PipStyleFragment  DisplayMetrics", "xdpi=" + xdpi + "; ydpi=" + ydpi);
        Log.e("PipStyleFragment  DisplayMetrics", "density=" + den + "; densityDPI=" + denInt);
        Log.v("PipStyleFragment  screenWidth ", String.format("%f", screenWidth));
        Log.v("PipStyleFragment  screenHeight ", String.format("%f", screenHeight));

        if (xdpi < 160 || screenWidth < 400) {
            return 428;
        }
        return 612;
    }

    //----以下是在线部分----
    protected void createAdView() {
        try {
            FotoAdFactory.createAdBanner(mStyleActivity, onlineView.findViewById(R.id.bannerContainerID));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Action bar callbacks log an analytics event and then delegate to the next and back handlers.
     */
    @Override
    public void acceptClicked() {
        StaticFlurryEvent.logFabricEvent("FunctionButtonClick", "PipStyleFragment", "nextClick");
        nextBtnClicked(null);
    }

    @Override
    public void backClicked() {
        StaticFlurryEvent.logFabricEvent("FunctionButtonClick", "PipStyleFragment", "backClick");
        backBtnClicked(null);
    }

    /**
     * Taps are ignored unless the overlay is shown; goDownloadInfo repeats the network check.
     */
    @Override
    public void onGridItemClicked(TResInfo info, String sectionName, int section) {
        if (isShow) {
            Log.v("PipStyleFragment", "PipStyleFragmentonGridItemClicked info name:" + info.getName());
            if (!DensityUtil.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                return;
            } else {
                goDownloadInfo(info);
            }
        }
    }

    /**
     * Cached library JSON is parsed and shown first when present. The server request then always
     * runs with a 20 s timeout, and a successful 200 response that parses replaces the cache and
     * reloads the grid. A failure only logs and closes the dialog.
     */
    private void requestOnline() {

        if (mStyleActivity != null) {
            if (!DensityUtil.isNetworkConnected(mStyleActivity)) {
                AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(mStyleActivity);
                mAlertBuilder.setTitle(getResources().getString(R.string.tip));
                mAlertBuilder.setMessage(getResources().getString(R.string.network_connect_error));
                mAlertBuilder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                mAlertBuilder.show();
                return;
            }
            JSONObject cacheObject = mStyleActivity.getCalmedexHelper().readJson("json_newAllOnline_library");
            if (cacheObject != null) {
                Log.v("PipStyleFragment", "PipStyleFragmentget data from Cache");
                boolean parsesuccess = parseJsonData(cacheObject);
                if (parsesuccess) {
                    LoadOnlineListViewData();
                }
            }
            Log.v("PipStyleFragment", "PipStyleFragmentget data from server");
            String urlString = MaterialUrls.getIndexUrl();
            HttpRequester resRequester = new HttpRequester();
            resRequester.setTimeout(20000);
            resRequester.getJson(CalmedexApplication.appContext, urlString, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                    if (statusCode == 200 && response != null) {
                        if (mStyleActivity != null) {
                            mStyleActivity.dismissProcessDialog();
                        }

                        boolean parsesuccess = parseJsonData(response);
                        if (parsesuccess) {
                            mStyleActivity.getCalmedexHelper().remove("json_newAllOnline_library");
                            mStyleActivity.getCalmedexHelper().saveJson("json_newAllOnline_library", response, 300);
                            LoadOnlineListViewData();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String errorResponse) {
                    if (errorResponse != null) {
                        Log.v("PipStyleFragment", "PipStyleFragmentonFailure errorResponse:" + errorResponse);
                    }
                    if (mStyleActivity != null) {
                        mStyleActivity.dismissProcessDialog();
                    }
                }
            });
        }
    }

    /**
     * Walks categories and their groups, keeps only PIP_SCENE groups, drops resources already
     * installed, and puts each non-empty list under its group name. Parse errors are swallowed and
     * keep whatever was added. It returns true when the JSON was non-empty and the map holds any
     * section, including sections left from an earlier parse.
     */
    private boolean parseJsonData(JSONObject response) {

        boolean bJsonAvailable = response != null && response.length() != 0;
        if (bJsonAvailable) {

            try {
                PipResourceManager manager = mStyleActivity.getResourceManager();

                ArrayList<OnlineResCategory> resCategoryList = OnlineJsonParser.parseCategories(response);
                if (resCategoryList != null && resCategoryList.size() > 0) {

                    for (int i = 0; i < resCategoryList.size(); i++) {
                        OnlineResCategory resCategory = resCategoryList.get(i);
                        ArrayList<OnlineResGroup> resGroupList = resCategory.groups;
                        if (resGroupList != null && resGroupList.size() > 0) {
                            for (int j = 0; j < resGroupList.size(); j++) {
                                OnlineResGroup resGroup = resGroupList.get(j);
                                if (resGroup.type == EOnlineResType.PIP_SCENE) {
                                    String sectionName = resGroup.name;
                                    ArrayList<TResInfo> resList = resGroup.resInfos;
                                    if (resList != null && resList.size() > 0) {

                                        ArrayList<TResInfo> mutable_list = null;
                                        mutable_list = new ArrayList<TResInfo>();
                                        for (int k = 0; k < resList.size(); k++) {

                                            TResInfo nextInfo = resList.get(k);
                                            boolean bExisted = manager.isExistedByResId(nextInfo.resId, ESceneMode.SCENE_MODE1);
                                            if (!bExisted) {
                                                mutable_list.add(nextInfo);
                                            }
                                        }
                                        if (mutable_list.size() > 0) {
                                            // A section name seen again replaces its earlier list,
                                            // so the server response overrides the same section
                                            // from the cache.
                                            sectionInfos.put(sectionName, mutable_list);

                                        }
                                    }
                                }
                            }

                        }
                    }

                }

            } catch (Exception ignore) {

            }

        }

        return bJsonAvailable && sectionInfos.size() != 0;

    }

    /**
     * Records the check time and then, on the UI thread, closes the dialog and refreshes the grid,
     * so it can be called from the network callback.
     */
    private void LoadOnlineListViewData() {
        if (isActivityDestroy) return;

        updateResCheckTime();

        if (mStyleActivity != null) {
            mStyleActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStyleActivity.dismissProcessDialog();
                    if (gridViewAdapter != null) {
                        gridViewAdapter.notifyDataSetChanged();
                    }
                }
            });


        }
    }

    /**
     * Finds the first entry with the downloaded resId, removes it, drops its section if it becomes
     * empty, and refreshes the grid. It returns right after the change, so the key iteration never
     * continues past a removal.
     */
    public void refreshGridViewDataWhenDownloadFinished(TResInfo info) {

        if (isActivityDestroy) return;
        if (info == null || info.name == null || sectionInfos == null) return;
        Set<String> keys = sectionInfos.keySet();
        if (keys != null) {
            Iterator<String> key_iterator = keys.iterator();
            while (key_iterator.hasNext()) {
                String nextKey = key_iterator.next();
                ArrayList<TResInfo> resArrayList = sectionInfos.get(nextKey);
                if (resArrayList != null) {
                    for (int i = 0; i < resArrayList.size(); i++) {
                        TResInfo item = resArrayList.get(i);
                        Log.v("PipStyleFragment", "PipStyleFragmentitem name:" + item.name + " info name:" + info.name);
                        if (item.resId == info.resId) {
                            resArrayList.remove(item);
                            if (resArrayList.size() == 0) {
                                sectionInfos.remove(nextKey);
                            }
                            Log.v("PipStyleFragment", "PipStyleFragment refreshGridViewDataWhenDownloadFinished remove success");
                            gridViewAdapter.notifyDataSetChanged();
                            return;

                        }
                    }

                }
            }
            return;
        }

    }

    /**
     * Rebuilds the scene list the same way setupViews does, re-filtering recommendations against
     * what is installed now, and installs a new adapter. The caller sets the selection afterwards.
     */
    private void configListView() {

        List<TDFSceneInfo> locallist = mStyleActivity.getResourceManager().MutableInfoArrayWithCatalog(ESceneCatalog.SCENE_RECTANGLE_SHAPE, ESceneMode.SCENE_MODE1);
        locallist.iterator();

        Iterator<TDFSceneInfo> iterator = locallist.iterator();
        ArrayList<TDFSceneInfo> localInfoList = new ArrayList<TDFSceneInfo>();
        while (iterator.hasNext()) {
            TDFSceneInfo next = iterator.next();

            localInfoList.add(next);
        }
        ArrayList<TDFSceneInfo> onlineList = getOnlineArrayItem();
        int localItemsCounts = localInfoList != null ? localInfoList.size() : 0;
        int onlineItemsCounts = null != onlineList ? onlineList.size() : 0;
        int totalItemsCounts = localItemsCounts + onlineItemsCounts;
        ArrayList<TDFSceneInfo> datalist = new ArrayList<TDFSceneInfo>(totalItemsCounts);
        if (onlineList != null && onlineList.size() > 0) {
            for (int i = 0; i < onlineList.size(); i++) {
                datalist.add(onlineList.get(i));
            }
        }
        if (localInfoList != null && localInfoList.size() > 0) {
            for (int i = 0; i < localInfoList.size(); i++) {
                datalist.add(localInfoList.get(i));
            }
        }

        pipInfo = mStyleActivity.getSceneInfo();

        mListAdapter = new PIPHorizontalListAdapter(mStyleActivity, getImageWorker(), datalist);
        mPipListView.setAdapter(mListAdapter);
        mPipListView.setOnItemClickListener(this);

    }
}
