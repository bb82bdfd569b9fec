/*
 * A FrameLayout panel for choosing the background style of a free-form collage, in one of two
 * shapes: COMPOSE_11 (square) or any other type (rectangular). The user can pick a solid colour
 * through ColorSelectView or a style from a paged grid filled from the local resource manager for
 * the current shape. The library button opens an online overlay in the host activity. That overlay
 * loads a JSON index from the activity cache or the server, drops styles that are already
 * installed, and downloads a tapped style; afterwards the pager is rebuilt and the cell is
 * removed. Call setActivity with a ComposePhotoesActivity2 before using the library, because many
 * paths cast the activity to that class.
 */
package com.calmedex.view.compose2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.comlib.util.ImageCache;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.Manage.OnlineGridViewAdapter;
import com.calmedex.ResourceOnlineLibrary.freeStyle.TPhotoComposeRectStyleManager;
import com.calmedex.ResourceOnlineLibrary.freeStyle.TPhotoFreeComposeStyleManager;
import com.calmedex.activity.R;
import com.calmedex.activity.compose2.ComposePhotoesActivity2;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TPhotoFreeComposeStyleInfo;
import com.calmedex.model.res.TResInfo;
import com.calmedex.service.material.TComposeFreeStyleManager;
import com.calmedex.view.compose2.color.ColorSelectView;
import com.calmedex.view.compose2.freebg.FreeCollageBgPagerAdapter;
import com.calmedex.view.compose2.freebg.FreeCollageBgScrollPageView;
import com.calmedex.view.compose2.indicate.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.ImageWorker3;
import unnamed.FreeRectStyleDownloader;
import unnamed.FreeStyleDownloader;
import unnamed.FreeStyleInfoFactory;
import unnamed.HttpRequester;
import unnamed.JsonResponseHandler;
import unnamed.MaterialUrls;
import unnamed.DensityUtil;
import unnamed.DensityUtil;
import unnamed.OnTouchStateListener;
import unnamed.OnlineIconLoader;
import unnamed.OnlineJsonParser;
import unnamed.OnlineResCategory;
import unnamed.OnlineResGroup;
import unnamed.OnlineUpdateChecker;
import unnamed.PreferenceHelper;
import unnamed.ResAvailabilityChecker;
import unnamed.ResourceManager;

public class Compose2FreeBgView extends FrameLayout implements OnTouchStateListener, OnlineGridViewAdapter.ItemListener, ColorSelectView.OnColorSelectorListener{
    private final String TAG = "Compose2FreeBgView";

    Handler handler;

    FreeCollageBgScrollPageView pageViewer;
    ColorSelectView colorSelectView1;
    CirclePageIndicator circlePageIndicator1;
    Button btnLibrary;

    View layout_compose_free_bg_selector_container;
    View module_free_bg_container;


    int displayHeight;
    private boolean isRecommendInfo = false;
    /**
     * One shared instance that every colour pick mutates and hands to the callback, so a listener
     * that keeps the reference sees later picks overwrite it.
     */
    TPhotoFreeComposeStyleInfo bg_color_info = new TPhotoFreeComposeStyleInfo();

    /**
     * Every shape-dependent branch compares only against COMPOSE_11; any other value selects the
     * rectangular manager, the rectangular online type and the lastRectStyleInfo slot.
     */
    public TComposeFreeStyleManager.FreeComposeType freeComposeType = TComposeFreeStyleManager.FreeComposeType.COMPOSE_11;

    private ImageWorker3 mCollectionPhotoWorker = null;
    public View onlineView;
    private OnlineGridViewAdapter adapterOnline = null;
    private ListView listView;
    /**
     * Maps each online group name to the not-yet-installed items shown for it. It is filled by
     * parseJsonData, and the same instance is handed to OnlineGridViewAdapter, so edits here
     * appear after notifyDataSetChanged. Insertion order keeps the sections in the order the JSON
     * listed them.
     */
    private LinkedHashMap<String, ArrayList<TResInfo>> sectionInfos = new LinkedHashMap<String, ArrayList<TResInfo>>();
    /**
     * The last online item tapped. The share-success broadcast receiver downloads this same
     * object.
     */
    private TResInfo downloadInfo;//新下载的资源信息

    /**
     * sectionName and position together locate the tapped grid cell, so that notifyDataChanged can
     * remove it once its download finishes; -1 means no cell is recorded.
     */
    private String sectionName;// 点击项所在的组
    private int position = -1;//在点击的组内的位置
    private ImageWorker3 mImageWorker;
    private GestureDetector gestureDetector;
    /**
     * True while the online overlay is meant to be visible. Grid clicks are ignored and dismissal
     * does nothing while it is false.
     */
    public boolean isShow = false;
    /**
     * Updated by the list's scroll listener: true when the first visible row is index 0. A
     * downward fling dismisses the overlay only in that state.
     */
    boolean viewIsFirstShow = true;

    private Activity activity;
    OnFreeBgClickListener callback;

    private BroadcastReceiver mDefaultReceiver = null;

    /**
     * One remembered selection per shape, starting from the factory defaults. When the shape
     * changes or a download finishes, the pager is rebuilt highlighting the slot for the current
     * shape.
     */
    TPhotoFreeComposeStyleInfo lastSquareStyleInfo = FreeStyleInfoFactory.create(TComposeFreeStyleManager.FreeComposeType.COMPOSE_11);
    TPhotoFreeComposeStyleInfo lastRectStyleInfo = FreeStyleInfoFactory.create(TComposeFreeStyleManager.FreeComposeType.COMPOSE_43);

    /**
     * Writes only the slot of the current freeComposeType, so switch the type first when the style
     * belongs to the other shape. The pager is not rebuilt here.
     */
    public void setSelectedStyleInfo(TPhotoFreeComposeStyleInfo styleInfo){
        if(freeComposeType == TComposeFreeStyleManager.FreeComposeType.COMPOSE_11){
            lastSquareStyleInfo = styleInfo;
        }else{
            lastRectStyleInfo = styleInfo;
        }
    }

    public TComposeFreeStyleManager.FreeComposeType getFreeComposeType() {
        return freeComposeType;
    }

    /**
     * The online listing depends on the shape, so a real change detaches the overlay and drops its
     * adapter and sections. The next library open therefore inflates and requests everything
     * again. The pager is then rebuilt from the remembered selection of the new shape.
     */
    public void setFreeComposeType(TComposeFreeStyleManager.FreeComposeType mFreeComposeType) {
        if(freeComposeType != mFreeComposeType){
            if (onlineView != null && onlineView.getParent() instanceof ViewGroup) {
                ((ViewGroup) onlineView.getParent()).removeView(onlineView);
            }
            onlineView = null;
            adapterOnline = null;
            if(sectionInfos != null){
                sectionInfos.clear();
            }

            freeComposeType = mFreeComposeType;
            if(freeComposeType == TComposeFreeStyleManager.FreeComposeType.COMPOSE_11) {
                changeAdapter(lastSquareStyleInfo);
            }else {
                changeAdapter(lastRectStyleInfo);
            }
        }else{
            freeComposeType = mFreeComposeType;
        }
    }

    public Compose2FreeBgView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view and then runs initView. freeComposeType keeps its field
     * default COMPOSE_11 on this path, so the pager starts square.
     */
    public Compose2FreeBgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_compose_free_bg, this, true);

        initView();
    }

    public Compose2FreeBgView(Context context,AttributeSet attrs,
                              TComposeFreeStyleManager.FreeComposeType type) {
        super(context, attrs);

        // Field initialisers have already set COMPOSE_11 after super(); overwriting the type
        // before inflation lets initView fill the pager and pick the remembered style for the
        // requested shape.
        freeComposeType = type;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_compose_free_bg, this, true);

        initView();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Must find the pager and the indicator before changeAdapter, which binds both. The activity
     * is still null here, so the receiver is only created, not registered; setActivity registers
     * it.
     */
    private void initView() {
        handler = new Handler();

        module_free_bg_container = findViewById(R.id.module_free_bg_container);

        int square_top_gap = 50;
        // The screen width less a 50 gap, e.g. 1080 - 50 = 1030, is passed through dipToPx as the
        // selector's maximum width, with 36 converted the same way as its line height.
        int width = DensityUtil.getScreenWidth(getContext())-square_top_gap;
        colorSelectView1 = (ColorSelectView) findViewById(R.id.colorSelectView1);
        colorSelectView1.setMaxSizeWithDoubleLine(DensityUtil.dipToPx(getContext(), width),DensityUtil.dipToPx(getContext(), 36));
        colorSelectView1.setOnColorSelectorListener(this);

        pageViewer = (FreeCollageBgScrollPageView) findViewById(R.id.pageViewer);

        circlePageIndicator1 = (CirclePageIndicator) findViewById(R.id.circlePageIndicator1);

        btnLibrary = (Button) findViewById(R.id.library_btn);
        btnLibrary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLibraryClicked(v);
            }
        });

        // Runs asynchronously. It only changes the library button background once a result
        // arrives.
        checkNewInfo();

        if(freeComposeType == TComposeFreeStyleManager.FreeComposeType.COMPOSE_11){
            changeAdapter(lastSquareStyleInfo);
        }else{
            changeAdapter(lastRectStyleInfo);
        }

        // Reacts to the share-success broadcast by marking downloadInfo as shared and starting its
        // download. downloadOnlineInfo returns early if no item was tapped yet.
        mDefaultReceiver  = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction() ;
                if (action != null && action.equalsIgnoreCase("ACTION_MAG_MATERIAL_SHARETOWECHAT"))
                {
                    boolean hasSucceed = intent.getBooleanExtra("sharesucceed", false) ;
                    if (hasSucceed)
                    {
                        FlurryAgent.logEvent("ShareToWXSuccess");
                        PreferenceHelper.markShared(downloadInfo);
                        downloadOnlineInfo(downloadInfo) ;
                    }
                }
            }
        };


        // Only onFling acts. onDown returns true so the detector keeps following the gesture and
        // can report a fling.
        gestureDetector = new GestureDetector(getActivity(),new GestureDetector.OnGestureListener() {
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
            public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                System.out.println("onFling");
                // Substituting e2 for a missing start event makes both displacements zero, so such
                // a fling can never dismiss the overlay.
                if (e1 == null) {
                    e1 = e2;
                }
                Log.i("Compose2FreeBgView","onFling,e1,x:" + (e2.getX() - e1.getX()) + "  y:" + (e2.getY() - e1.getY()) + "  distanceX" + distanceX + "  distanceY" + distanceY);
                // A downward fling while the list is at its top hides the online library
                if ((e2.getY() - e1.getY() > 50) && (Math.abs(distanceY) > 100)  && viewIsFirstShow) {
                    // The fourth onFling argument is the vertical velocity in pixels per second.
                    // For example, a 120 px downward move at 800 px/s with the list at its top
                    // passes all three tests; 40 px down does not, whatever the speed.
                    dismissOnlineLibView();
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


    /**
     * The resource type is chosen when the result arrives, not when the request is made, so a
     * shape change in between badges the button for the new shape. A null result leaves the button
     * unchanged.
     */
    private void checkNewInfo() {
        OnlineUpdateChecker.getInstance().checkForUpdates(new OnlineUpdateChecker.UpdateListener() {
            @Override
            public void onResult(JSONObject result)
            {
                if (result != null)
                {
                    EOnlineResType resType = null ;
                    if (freeComposeType == TComposeFreeStyleManager.FreeComposeType.COMPOSE_11)
                    {
                        resType = EOnlineResType.FREE_COLLAGE_STYLE ;
                    }else{
                        resType = EOnlineResType.FREE_RECT_COLLAGE_STYLE ;
                    }

                    if (OnlineUpdateChecker.getInstance().hasNewRes(result, resType) ){
                        if(btnLibrary != null) {
                            btnLibrary.setBackgroundResource(R.drawable.btn_tab_library_new);
                        }
                    } else {
                        if(btnLibrary != null) {
                            btnLibrary.setBackgroundResource(R.drawable.btn_tab_library);
                        }
                    }
                }
            }
        });
    }

    /**
     * Records the current epoch time in milliseconds as the last check time for the current shape
     * and resets the button to the plain background. It runs after the online list has loaded, so
     * the badge clears once the user has opened the list.
     */
    private void updateResCheckTime()
    {
        String currTime = String.valueOf(new Date().getTime()) ;
        EOnlineResType resType = null ;
        if (freeComposeType == TComposeFreeStyleManager.FreeComposeType.COMPOSE_11 )
        {
            resType = EOnlineResType.FREE_COLLAGE_STYLE ;
        }else{
            resType = EOnlineResType.FREE_RECT_COLLAGE_STYLE;
        }
        OnlineUpdateChecker.getInstance().saveLocalUpdateTime(resType, currTime);
        if(btnLibrary != null)
        {
            btnLibrary.setBackgroundResource(R.drawable.btn_tab_library);
        }
    }

    FreeCollageBgPagerAdapter adapter;
    /**
     * The adapter is created once and reused; only its data and its selected item change. It is
     * attached to pageViewer before the indicator binds to the pager, so the indicator counts the
     * new pages. getPageIndex runs after setStyleInfos, so the index refers to the new list before
     * that page is selected.
     */
    public void changeAdapter(TPhotoFreeComposeStyleInfo styleInfo){
        List<TPhotoFreeComposeStyleInfo> list;
        if(freeComposeType == TComposeFreeStyleManager.FreeComposeType.COMPOSE_11) {
            list = getFreeComposeStyleManager().allItem();
        }
        else{
            list = getRectStyleManager().allItem();
        }
        if(adapter == null){
            adapter = new FreeCollageBgPagerAdapter();
            adapter.setListener(Compose2FreeBgView.this);
        }

        adapter.setStyleInfos(list);
        adapter.setSelectedInfo((TResInfo)styleInfo);

        pageViewer.setDataAdapter(adapter);

        int index = adapter.getPageIndex(styleInfo);

        circlePageIndicator1.setViewPager(pageViewer.getPager());
        circlePageIndicator1.setCentered(true);
        circlePageIndicator1.notifyDataSetChanged();

        pageViewer.setSelectedPageIndex(index);

    }

    /**
     * A non-null activity is stored and the share receiver registered with it. Passing null
     * unregisters the receiver from the previous activity and forgets it, which disables the
     * library, since btnLibraryClicked returns while the activity is null.
     */
    public void setActivity(Activity _activity) {
        if (_activity != null)
        {
            this.activity = _activity ;
            onRegisterReceiver() ;
        }else if (this.activity != null){
            if (mDefaultReceiver != null)
            {
                this.activity.unregisterReceiver(mDefaultReceiver) ;
                this.activity = null ;
            }
        }
    }

    public void setOnFreeBgClickListener(OnFreeBgClickListener callback) {
        this.callback = callback;
    }


    public int getDisplayHeight() {
        return displayHeight;
    }

    /**
     * Builds a colour-only style with no frame image, no tiling and margins of 3 on every side.
     * The photo background contrasts with the pick: white for any colour except white, which gets
     * black. The pager highlight is cleared only when a callback is set, and neither remembered
     * slot changes, so a later pager rebuild re-highlights the last pager style.
     */
    @Override
    public void onColorSelector(int color) {
        bg_color_info.margin = new RectF();
        bg_color_info.backgroundColor = color;
        bg_color_info.photoFrameImageURL = null;
        bg_color_info.isTiledBgImage = false;
        if(color != Color.WHITE)
            bg_color_info.photoBackgroundColor = Color.WHITE;
        else
            bg_color_info.photoBackgroundColor = Color.BLACK;

        bg_color_info.margin = new RectF(3.0f, 3.0f, 3.0f, 3.0f);
        bg_color_info.isAvailable = true;

        if (callback != null) {
            adapter.resItemSelected(null);
            callback.onStyleSelected(bg_color_info);
        }
    }

    /**
     * Only items whose type is not ONLINE become the remembered selection for the current shape
     * and reach the callback.
     */
    @Override
    public void onItemSelected(TPhotoFreeComposeStyleInfo item) {
        if(item.getResType() == EResType.ONLINE)
        {
            Log.v("aa", "on line resource");
            if(freeComposeType == TComposeFreeStyleManager.FreeComposeType.COMPOSE_11)
            {
                OnlineResGroup group = new OnlineResGroup();
                group.type = EOnlineResType.FREE_COLLAGE_STYLE;
            }
            else
            {
                OnlineResGroup group = new OnlineResGroup();
                group.type = EOnlineResType.FREE_RECT_COLLAGE_STYLE;
            }
        }
        else {
            if(freeComposeType == TComposeFreeStyleManager.FreeComposeType.COMPOSE_11){
                lastSquareStyleInfo = item;
            }else{
                lastRectStyleInfo = item;
            }
            if (callback != null) {
                callback.onStyleSelected(item);
            }
        }
    }

    @Override
    public void TouchBegin() {

    }

    @Override
    public void TouchEnd() {

    }

    /**
     * Places a banner into the overlay's banner container, so onlineView must already be inflated.
     * Any exception is logged and swallowed so a banner failure does not stop the library from
     * opening.
     */
    protected void createAdView() {
        try {
            FotoAdFactory.createAdBanner(activity,
                    onlineView.findViewById(R.id.bannerContainerID));

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Returns at once if the overlay is not showing, so a tap on layout_pre followed by a fling
     * notifies onLibraryDismissed only once. The overlay stays attached and is only hidden, for
     * reuse.
     */
    public void dismissOnlineLibView() {
        if (isShow) {
            isShow = false;
        } else {
            return;
        }
        animation(isShow);
        if (callback != null) {
            callback.onLibraryDismissed();
        }
    }

    /**
     * The first open after construction, or after a shape change, builds the overlay; later opens
     * only slide it in again and reuse the existing listing without a new request.
     */
    private void btnLibraryClicked(View view) {
        if(activity == null) {
            return;
        }

        if (!DensityUtil.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
        } else {

            if(activity == null) {
                return;
            }

            // Set before the overlay exists, so grid clicks are accepted as soon as the list has
            // content.
            isShow = true;

            btnLibrary.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tab_library));
            if (callback != null) {
                callback.onLibraryOpened();
            }
            if (onlineView == null) {
                mImageWorker = getImageWorker();
                // The layout choice depends on screen density: above 160 dpi (for example 240)
                // inflates the layout with the banner area; 160 or less uses the layout without
                // one.
                int denstity = CalmedexApplication.appContext.getResources().getDisplayMetrics().densityDpi;
                if (denstity>160) {
                    onlineView = LayoutInflater.from(getContext()).inflate(R.layout.onlineshow_fragment,null);
                }else{
                    onlineView = LayoutInflater.from(getContext()).inflate(R.layout.onlineshow_fragment_no_ad,null);
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.BOTTOM;
                // Added to the activity's content rather than to this view, so the overlay can
                // cover the whole screen and is anchored to the bottom.
                activity.addContentView(onlineView, params);

                View listViewFramelayout = onlineView.findViewById(R.id.listviewFramelayout);

                // When the application asks for a bottom margin, the list is lifted by 50 dp and
                // no banner is created; otherwise a banner is created instead.
                if (CalmedexApplication.getInstance().needsBottomMargin(activity)) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)listViewFramelayout.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, DensityUtil.dipToPx(activity,50));
                    listViewFramelayout.requestLayout();
                }else{
                    createAdView();
                }

                // The loading indicator shown here is hidden again by requestOnline's no-network
                // branch, its HTTP callbacks, or LoadOnlineListViewData.
                animation(true);
                ((ComposePhotoesActivity2)activity).showLoading();

                // requestOnline runs on the main thread 550 ms after the slide-in animation
                // starts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestOnline();
                    }
                }, 550);

                FrameLayout layout_pre = (FrameLayout) onlineView.findViewById(R.id.layout_pre);
                layout_pre.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissOnlineLibView();
                    }
                });

                listView = (ListView) onlineView.findViewById(R.id.listview);
                // The grid adapter needs the list's measured width and height, which exist only
                // after layout. The listener removes itself on its first call, so one adapter is
                // built per overlay. If data arrived earlier, the adapter starts from the
                // already-filled sectionInfos map.
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int gridWidth = listView.getWidth();
                        int cellWidth = getDimensionPixelSize();
                        int spacing = getResources().getDimensionPixelSize(R.dimen.online_image_thumbnail_spacing);
                        int heightDownload = getResources().getDimensionPixelSize(R.dimen.online_image_download_height);

                        adapterOnline = new OnlineGridViewAdapter(getActivity(), sectionInfos, listView.getWidth(), listView.getHeight(),
                                cellWidth,  mImageWorker);
                        adapterOnline.setItemListener(Compose2FreeBgView.this);
                        listView.setAdapter(adapterOnline);
                        // Rows are separated by the same gap the adapter places between cells
                        // within a row.
                        listView.setDividerHeight(adapterOnline.gapBetweenChildrenInRow());

                    }
                });

                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Keeps viewIsFirstShow in step with the scroll position for the fling
                        // test in the gesture detector.
                        if (firstVisibleItem == 0) {
                            viewIsFirstShow = true;
                            Log.i("log", "滑到顶部");
                        } else {
                            viewIsFirstShow = false;
                        }

                    }
                });

                listView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returns false after feeding the detector, so the list still scrolls and
                        // delivers item clicks normally.
                        gestureDetector.onTouchEvent(event);
                        return false;
                    }
                });

            } else {
                // On a reopen the overlay keeps its current sections. The margin-or-banner step
                // runs again, so a new banner is requested each time no bottom margin is needed.
                animation(true);
                View listViewFramelayout = onlineView.findViewById(R.id.listviewFramelayout);

                if (CalmedexApplication.getInstance().needsBottomMargin(activity)) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)listViewFramelayout.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, DensityUtil.dipToPx(activity,50));
                    listViewFramelayout.requestLayout();
                }else{
                    createAdView();
                }
            }
        }
    }

    /**
     * The parameter shadows the isShow field and never changes it; callers set the field
     * themselves. Hiding uses INVISIBLE, so the overlay stays in the hierarchy.
     */
    public void animation(boolean isShow) {
        if (onlineView != null) {
            if (isShow) {
                Animation translateAnimationDown = AnimationUtils.loadAnimation(getActivity(), io.monsterx.R.dimen.abc_text_size_body_1_material);
                onlineView.startAnimation(translateAnimationDown);
                onlineView.setVisibility(View.VISIBLE);
            } else {
                Animation translateAnimationOn = AnimationUtils.loadAnimation(getActivity(), io.monsterx.R.dimen.abc_text_size_body_2_material);
                onlineView.startAnimation(translateAnimationOn);
                onlineView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds one icon loader lazily and keeps it across overlay rebuilds. It uses a PNG disk cache
     * and a memory-cache share of 0.05. init needs the activity's support fragment manager, so
     * setActivity must have been called.
     */
    private ImageWorker3 getImageWorker() {
        if (mCollectionPhotoWorker == null) {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getContext(), ImageCache.CACHE_DIR);
            cacheParams.diskCacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.05f);
            mCollectionPhotoWorker = new OnlineIconLoader(getContext(), getDimensionPixelSize());
            mCollectionPhotoWorker.init(((ComposePhotoesActivity2)activity).getSupportFragmentManager(), cacheParams);
        }
        return mCollectionPhotoWorker;
    }

    /**
     * Thumbnail cell size in pixels, shared by the icon loader and the grid adapter.
     */
    private int getDimensionPixelSize() {
        return getResources().getDimensionPixelSize(R.dimen.online_image_thumbnail_size);
    }

    // 网络素材点击事件
    @Override
    public void onGridItemClicked(TResInfo info, String sectionName, int position) {
        // Taps are ignored while isShow is false. The section name and position are stored first
        // so that notifyDataChanged can drop this cell after its download finishes.
        if (isShow) {
            System.out.println(info.getName());
            if (!DensityUtil.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
            } else {
                isRecommendInfo = false;
                this.sectionName = sectionName;
                this.position = position;

                goDownloadInfo(info);
            }
        }
    }

    public void notifyDataChanged() {
        // Returns on stale data: a missing section or an out-of-range index. For example, section
        // "A" holding 3 items with position 1 loses its second item and keeps 2; a section holding
        // only one item is removed, so no empty header remains.
        if(sectionName == null || position == -1) return;
        ArrayList<TResInfo> items = sectionInfos.get(sectionName);
        if(items == null || position <= -1 || position >= items.size()) return;
        items.remove(position);
        if (items.size() == 0) {
            sectionInfos.remove(sectionName);
            adapterOnline.notifyDataSetChanged();
        } else {
            // Putting an existing key into a LinkedHashMap keeps its original place, so the
            // section does not move in the list.
            sectionInfos.put(sectionName, items);
            adapterOnline.notifyDataSetChanged();
        }
    }

    /**
     * From TIRAMISU on, the receiver is registered as not exported, so broadcasts from other apps
     * do not reach it; older levels use the two-argument form.
     */
    protected void onRegisterReceiver() {
        if(activity != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_MAG_MATERIAL_SHARETOWECHAT");
            if (activity != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(mDefaultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(mDefaultReceiver, filter);
                }
            }
        }
    }

    private TPhotoFreeComposeStyleManager getFreeComposeStyleManager() {
        return ResourceManager.getInstance().getFreeComposeStyleManager();
    }

    private TPhotoComposeRectStyleManager getRectStyleManager() {
        return ResourceManager.getInstance().getRectStyleManager();
    }

    /**
     * With no connection it shows a dialog and hides the loading indicator. Otherwise the cached
     * index is tried first, and it counts only if parsing leaves at least one section for the
     * current shape. If it does not, the index is fetched from the server with a 20000 ms timeout.
     */
    private void requestOnline() {
        if(activity == null){
            return;
        }


        if (!DensityUtil.isNetworkConnected(activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getResources().getString(R.string.tip));
            builder.setMessage(getResources().getString(R.string.network_connect_error));
            builder.setPositiveButton(getResources().getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }

                    });
            builder.show();
            ((ComposePhotoesActivity2)activity).hideLoading();
        } else {
            boolean isLoadingFail = true;
            // The cached index holds the whole JSON document for both shapes; parseJsonData
            // filters it by the current shape.
            JSONObject result = ((ComposePhotoesActivity2)activity).getCache().getAsJSONObject("json_newAllOnline_library");
            if (result != null) {
                Log.v("Compose2FreeBgView", "Compose2FreeBgViewget data from Cache");
                if (parseJsonData(result)) {
                    isLoadingFail = false;
                    LoadOnlineListViewData();
                }
            }
            if (isLoadingFail) {
                Log.v("Compose2FreeBgView", "Compose2FreeBgViewget data from server");
                String url = MaterialUrls.getIndexUrl();
                HttpRequester httpRequester = new HttpRequester();
                httpRequester.setTimeout(20000);
                httpRequester.getJson(CalmedexApplication.appContext, url, new JsonResponseHandler() {

                    @Override
                    public void onFailure(int statuCode,String errorResponse) {

                        // On failure only the loading indicator is hidden. sectionInfos keeps
                        // whatever it held, and the cache is not touched.
                        if (errorResponse != null) {
                            Log.v("Compose2FreeBgView", "Compose2FreeBgViewonFailure errorResponse:" + errorResponse);
                        }

                        if (activity != null) {
                            try {
                                ((ComposePhotoesActivity2) activity).hideLoading();
                            }
                            catch (Exception e)	{

                            }
                        }


                    }

                    @Override
                    public void onSuccess(int statusCode,final JSONObject result) {


                        if (activity != null) {
                            try {
                                ((ComposePhotoesActivity2)activity).hideLoading();
                            }
                            catch (Exception e) {

                            }
                        }

                        // A non-200 status or a null body leaves the list and the cache as they
                        // were; the indicator was already hidden above.
                        if (statusCode != 200 || result == null) {
                            return ;
                        }

                        boolean isLoadingSuccess = false;
                        if (parseJsonData(result)) {
                            isLoadingSuccess = true;
                        }

                        // The cache is replaced only when the response produced sections; 300 is
                        // passed as the lifetime of the new entry.
                        if(isLoadingSuccess && activity != null){
                            ((ComposePhotoesActivity2)activity).getCache().remove("json_newAllOnline_library");

                            ((ComposePhotoesActivity2)activity).getCache().put("json_newAllOnline_library", result, 300);

                            LoadOnlineListViewData();
                        }


                    }
                });
            }
        }
    }

    /**
     * Clears the "new" badge by storing the check time, hides the loading indicator and refreshes
     * the grid if its adapter exists. When layout has not built the adapter yet, the adapter
     * created later reads the filled map. Exceptions here are swallowed.
     */
    private void LoadOnlineListViewData() {
        updateResCheckTime();

        if(activity != null) {

            try
            {
                ((ComposePhotoesActivity2)activity).hideLoading();
                if (adapterOnline != null)
                    adapterOnline.notifyDataSetChanged();
            }
            catch(Exception e)
            {}
        }
    }

    /**
     * 解析数据
     */
    private boolean parseJsonData(JSONObject value) {
        // Keeps only groups of the current shape and drops items whose resId the shape's resource
        // manager already has. For example, a group "Spring" with resIds 5, 6 and 7, where 6 is
        // installed, becomes the section "Spring" = [5, 7]; a group whose items are all installed
        // adds nothing. A later group with the same name replaces the earlier section.
        if (value == null || value.length() == 0) {
            return false;
        }
        EOnlineResType type = EOnlineResType.FREE_COLLAGE_STYLE;
        if(freeComposeType == TComposeFreeStyleManager.FreeComposeType.COMPOSE_11){
            type = EOnlineResType.FREE_COLLAGE_STYLE;
        }
        else{
            type = EOnlineResType.FREE_RECT_COLLAGE_STYLE;
        }
        if (value != null)
        {
            try
            {
                ArrayList<OnlineResCategory> categories = OnlineJsonParser.parse(value);
                if(categories != null && categories.size()>0) {
                    for (int i = 0; i < categories.size(); i++) {
                        OnlineResCategory category = categories.get(i);
                        ArrayList<OnlineResGroup> groups = category.groups;
                        if (groups != null && groups.size() > 0) {
                            for (int j = 0; j < groups.size(); j++) {
                                OnlineResGroup group = groups.get(j);
                                if (group.type == type) {
                                    String title = group.name;
                                    ArrayList<TResInfo> sectionInfo = group.resInfos;
                                    if (sectionInfo != null && sectionInfo.size() > 0) {
                                        ArrayList<TResInfo> items = new ArrayList<TResInfo>();
                                        for (int k1 = 0; k1 < sectionInfo.size(); k1++) {
                                            TResInfo info = sectionInfo.get(k1);
                                            if (type == EOnlineResType.FREE_COLLAGE_STYLE) {
                                                int resID = info.resId;
                                                if (!getFreeComposeStyleManager().isExistInfoByResId(resID)) {
                                                    items.add(info);
                                                }
                                            } else if (type == EOnlineResType.FREE_RECT_COLLAGE_STYLE) {
                                                int resID = info.resId;
                                                if (!getRectStyleManager().isExistInfoByResId(resID)) {
                                                    items.add(info);
                                                }
                                            }
                                        }
                                        if (items.size() > 0) {
                                            sectionInfos.put(title, items);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {

            }
        }
        // The map is not cleared here, so entries left from an earlier parse also count toward
        // success. A parse exception ends the loop silently but keeps the sections added before
        // it.
        return sectionInfos.size() != 0;
    }

    /**
     * 用户点击搜藏图片逻辑处理
     *
     */
    public void goDownloadInfo(TResInfo info) {
        // Needs an activity and a network connection. downloadInfo is recorded before the
        // availability check, so the share-success receiver can download the same item. A download
        // starts here only when isAvailable() returns false.
        if (info == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        if (!DensityUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
        } else {
            downloadInfo = info;
            ResAvailabilityChecker resInfo = new ResAvailabilityChecker(getActivity(),downloadInfo);

            if (!resInfo.isAvailable()) {
                if(this.downloadInfo != null) {
                    downloadOnlineInfo(info);
                }
            }
        }
    }

    /**
     * Picks the downloader for the shape current at the time of the call, which may differ from
     * the shape when the item was tapped.
     */
    private void downloadOnlineInfo(final TResInfo resInfo) {
        if(resInfo == null) {
            return;
        }
        if (freeComposeType == TComposeFreeStyleManager.FreeComposeType.COMPOSE_11) {
            downloadFreeStyleInfo(resInfo);
        } else {
            downloadFreeRectStyleInfo(resInfo);
        }
    }

    /**
     * The loading indicator is shown when the download starts and hidden on success or failure;
     * progress reports are ignored. After a successful load the pager and the list are refreshed
     * only while an activity is still set.
     */
    private void downloadFreeStyleInfo(TResInfo info) {
        FreeStyleDownloader.FreeStyleDownloadListener listener = new FreeStyleDownloader.FreeStyleDownloadListener() {
            @Override
            public void onDownloadStart(TResInfo resInfo) {
                if(activity != null) {
                    ((ComposePhotoesActivity2) activity).showLoading();
                }
            }

            @Override
            public void onDownloadProgress(TResInfo resInfo, float progress) {

            }

            @Override
            public void onStyleLoaded(TPhotoFreeComposeStyleInfo info) {
                if(activity != null) {
                    ((ComposePhotoesActivity2) activity).hideLoading();

                    downloadFinishedNewResInfo(info);
                }
            }

            @Override
            public void onDownloadFailed(TResInfo resInfo) {
                if(activity != null) {
                    ((ComposePhotoesActivity2) activity).hideLoading();
                }
            }
        };

        FreeStyleDownloader.getInstance().downloadStyle(info, listener);
    }

    /**
     * Behaves like downloadFreeStyleInfo, but uses the rectangular-style downloader.
     */
    private void downloadFreeRectStyleInfo(TResInfo info)
    {
        FreeRectStyleDownloader.FreeRectStyleDownloadListener listener = new FreeRectStyleDownloader.FreeRectStyleDownloadListener() {
            @Override
            public void onDownloadStart(TResInfo resInfo) {
                if (activity != null)
                    ((ComposePhotoesActivity2)activity).showLoading();
            }

            @Override
            public void onDownloadProgress(TResInfo resInfo, float progress) {
            }

            @Override
            public void onStyleLoaded(TPhotoFreeComposeStyleInfo info) {
                if (activity != null)
                {
                    ((ComposePhotoesActivity2)activity).hideLoading();
                    downloadFinishedNewResInfo(info);
                }
            }

            @Override
            public void onDownloadFailed(TResInfo resInfo) {
                if (activity != null)
                    ((ComposePhotoesActivity2)activity).hideLoading();
            }
        };
        FreeRectStyleDownloader.getInstance().downloadStyle(info, listener);
    }

    /**
     * Rebuilding the pager lists the style that was just installed, because changeAdapter rereads
     * the manager. The highlight stays on the remembered selection rather than moving to the new
     * style. The tapped cell is then removed from the online list.
     */
    private void downloadFinishedNewResInfo(TPhotoFreeComposeStyleInfo styleInfo){

        if(freeComposeType == TComposeFreeStyleManager.FreeComposeType.COMPOSE_11)
            changeAdapter(lastSquareStyleInfo);
        else
            changeAdapter(lastRectStyleInfo);

        notifyDataChanged();
    }

    /**
     * onStyleSelected receives either a pager style or the shared colour style. onLibraryOpened
     * fires on every library open once the network check passes; onLibraryDismissed fires after
     * the hide animation starts.
     */
    public interface OnFreeBgClickListener {
        public void onStyleSelected(TPhotoFreeComposeStyleInfo selectedStyleInfo);

        public void onLibraryDismissed();

        public void onLibraryOpened();
    }
}
