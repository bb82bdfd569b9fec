/*
 * Shows the online sticker tag catalogue in a sectioned list and downloads the items that are not
 * yet installed locally. Construction inflates the layout, registers a share-result receiver and
 * builds gesture handling. After a short delay it requests the catalogue. The response is parsed
 * into sectionInfos, keyed by each category's CN list name, and the adapter is notified. The
 * adapter itself is only created after the first layout pass. A grid tap either downloads at once
 * or defers until a share broadcast arrives; a finished download removes the item from its section
 * and informs the listener.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.appInfo.FDeviceInfos;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.fotoproedit.activity.ProEditTagActivity;
import com.calmedex.ResourceOnlineLibrary.Manage.OnlineGridViewAdapter;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.SINADLShareInfo;
import com.calmedex.model.res.TResInfo;
import com.calmedex.model.res.WXDLShareInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImageWorker3;
import unnamed.JsonUtils;
import unnamed.MaterialListRequestTask;
import unnamed.DensityUtil;
import unnamed.OnlineIconLoader;
import unnamed.PreferenceHelper;
import unnamed.ResponseCallback;
import unnamed.TagDownloadChecker;
import unnamed.TagDownloadManager;

/**
 * Registered with the adapter as its item listener, so taps on grid cells arrive in
 * onGridItemClicked.
 */
public class TagResourceOnlineLibraryView extends FrameLayout implements OnlineGridViewAdapter.GridItemListener {

    private static final String TAG = "TagResourceOnlineLibraryView";

    private ImageWorker3 mImageWorker;
    private ProEditTagActivity mActivity;
    private Context mContext;
    private int mImageThumbSize;
    private int mImageDownloadHeight;
    private OnlineGridViewAdapter adapter = null;

    /**
     * Holds the item chosen last in onGridItemClicked, so the share broadcast handler can start
     * its download later.
     */
    private TResInfo downloadInfo;

    private OnlineLibraryListener mListener;

    private ListView listView;
    private MaterialListRequestTask requestTask;

    /**
     * Insertion order keeps the server's category order. Each value holds only items that
     * hasLocalTagInfo did not find installed.
     */
    private LinkedHashMap<String, ArrayList<TResInfo>> sectionInfos = new LinkedHashMap<String, ArrayList<TResInfo>>();

    public void setListener(OnlineLibraryListener listener) {
        mListener = listener;
    }

    public TagResourceOnlineLibraryView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TagResourceOnlineLibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {

        // The context passed to either constructor must be a ProEditTagActivity, or this cast
        // throws ClassCastException.
        mActivity = (ProEditTagActivity) mContext;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.onlineshow_fragment, this, true);

        // Only the share action is registered in onRegisterReceiver, so in practice intents here
        // carry that action. A successful share resumes the deferred download of downloadInfo.
        mDefaultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.v(TAG, "TagResourceOnlineLibraryViewBroadcastReceiver on receiver");
                if (action != null) {
                    if (intent.getStringExtra("TYPE_MATERIAL") != null) {
                        intent.getStringExtra("TYPE_MATERIAL");
                        intent.getStringExtra("NAME_MATERIAL");
                        intent.getBooleanExtra("DOWNLOAD_STATE", false);
                    } else if (action.equalsIgnoreCase("ACTION_MAG_MATERIAL_SHARETOWECHAT")
                            && intent.getBooleanExtra("sharesucceed", false)) {
                        // after a successful WeChat share, continue with the pending download
                        FlurryAgent.logEvent("ShareToWXSuccess");
                        if (!isRecommendInfo) {
                            mActivity.showDownloadDialog();
                        }
                        // The share is recorded before the download starts, whatever the
                        // download's outcome.
                        PreferenceHelper.markShared(downloadInfo);
                        download(downloadInfo);
                    }
                }
            }
        };

        // Registers at construction, before the view is attached; the flag set there stops
        // onAttachedToWindow from registering twice.
        onRegisterReceiver();
        mImageWorker = getImageWorker();
        // The progress dialog shown here is dismissed on the UI thread in
        // MaterialTypeRequestSuccess after a response has been parsed.
        mActivity.showProgressDialog();
        handler = new Handler();
        // The catalogue request starts 550 ms after construction rather than inside init.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMaterailTypes();
            }
        }, 550);

        listView = (ListView) findViewById(R.id.listview);

        // The adapter needs the list's measured width and height, which are only known after
        // layout, so it is built here rather than in init.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback, so the adapter is created exactly once.
                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mImageThumbSize = getDimensionPixelSize();
                // The thumbnail size comes from the same dimension resource that getImageWorker
                // used to size its loader.
                adapter = new OnlineGridViewAdapter(mContext, sectionInfos, listView.getWidth(), listView.getHeight(), mImageThumbSize, mImageWorker);
                adapter.setItemListener(TagResourceOnlineLibraryView.this);
                listView.setAdapter(adapter);
                // The row divider uses the adapter's horizontal gap, so vertical and horizontal
                // spacing between cells match.
                listView.setDividerHeight(adapter.gapBetweenChildrenInRow());
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Tracks whether the first row is visible; the fling handler only hides the view while
            // this is true.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem == 0) {
                    viewIsFirstShow = true;
                    Log.i("log", "滑到顶部");
                } else {
                    viewIsFirstShow = false;
                }

            }
        });
        // Feeds every touch to the gesture detector but returns false, so the list still scrolls
        // and receives its clicks.
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        FrameLayout linLayout = (FrameLayout) findViewById(R.id.layout_pre);
        // A tap on this frame hides the view and tells the listener, in the same way a downward
        // fling does.
        linLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setVisibility(View.INVISIBLE);
                if (mListener != null) {
                    mListener.onHide();
                }
            }
        });

        // Only onFling acts. The other callbacks merely print, and all of them return false except
        // onDown.
        gestureDetector = new GestureDetector(mActivity,
                new GestureDetector.OnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent arg0) {
                        System.out.println("onSingleTapUp");
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent arg0) {
                        System.out.println("onShowPress");
                    }

                    @Override
                    public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
                            float arg2, float arg3) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent arg0) {
                        System.out.println("onLongPress");

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
                        System.out.println("onFling");

                        // Falls back to the up event when no down event is supplied. The vertical
                        // travel is then 0, so no hide happens.
                        if (e1 == null) {
                            e1 = e2;
                        }

                        Log.i(TAG, "onFling,e1,x:" + (e2.getX() - e1.getX())
                                + "  y:" + (e2.getY() - e1.getY())
                                + "  distanceX" + distanceX
                                + "  distanceY" + distanceY);

                        // a downward fling while the list is at its top hides the view
                        if ((e2.getY() - e1.getY()) > 50 && Math.abs(distanceY) > 100 && viewIsFirstShow) {

                            // Example: a down event at y=100 and an up event at y=180 give 80 > 50
                            // pixels of downward travel. As GestureDetector passes it, the fourth
                            // argument is the vertical velocity. A value of 600 passes the 100
                            // check, so with the first row visible the view is hidden.
                            if (mListener != null) {
                                mListener.onHide();
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        System.out.println("onDown");
                        // Returning true reports that the down event was consumed. The list still
                        // gets the event, because onTouch returns false.
                        return true;
                    }
                });

        // The banner is only added for users who are not ad-free.
        if (!CalmedexApplication.getInstance().isAdFree(mActivity)) {
            createAdView();
        }

    }

    /**
     * Any exception from banner creation is logged to Crashlytics and swallowed, so a failed ad
     * never stops the view from being built.
     */
    protected void createAdView() {
        try {
            FotoAdFactory.createAdBanner(mActivity, this);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    protected void onRegisterReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MAG_MATERIAL_SHARETOWECHAT");
        // On API 33 and later the receiver is registered as not exported. Older versions instead
        // require senders to hold the package's internal broadcast permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(mDefaultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mDefaultReceiver, filter, mActivity.getPackageName() + ".permission.INTERNAL_BROADCAST", null);
        }
        // Pairs with onDetachedFromWindow, so unregisterReceiver is only called while the receiver
        // is registered.
        mReceiverRegistered = true;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again only after a detach has unregistered the receiver.
        if (!mReceiverRegistered) {
            onRegisterReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detach runs and clears the flag, so a later attach
        // registers again.
        if (mReceiverRegistered) {
            mActivity.unregisterReceiver(mDefaultReceiver);
            mReceiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    private boolean mReceiverRegistered;

    private BroadcastReceiver mDefaultReceiver = null;
    Handler handler;

    /**
     * Builds the catalogue URL from locale and device data, cancels any running request, and
     * starts a new one. Non-empty responses go to MaterialTypeRequestSuccess.
     */
    private void loadMaterailTypes() {
        String baseUrl = isChinese() ? "http://cdn.api.stickers-cn.example" : "http://cdn.api.stickers-global.example";
        String urlStringFormat = "%s/home/stickerMaterial/getMaterialList?prelang=%s&os=android&appid=%s&countrycode=%s&recommendation=0";
        // Test devices switch to the non-CDN host and also send their device UUID as fotouuid.
        if (FDeviceInfos.isTestDevice(CalmedexApplication.appContext)) {
            baseUrl = "http://api.stickers-cn.example";

            String uuid = "&fotouuid=" + FDeviceInfos.getUuid(CalmedexApplication.appContext);
            urlStringFormat = urlStringFormat + uuid;
        }
        // Example: locale zh_CN selects the CN host and gives prelang=zh and countrycode=CN. The
        // app id fills the appid slot.
        String urlString = String.format(urlStringFormat,
                baseUrl,
                Locale.getDefault().getLanguage(), // prelang
                FDeviceInfos.getAppId(CalmedexApplication.appContext), // appid
                Locale.getDefault().getCountry() // countrycode
        );
        // Only one catalogue request is kept, so a previous request that is still live is
        // cancelled first.
        if (requestTask != null && requestTask.isCancelled() != true) {
            requestTask.cancel(true);
            requestTask = null;
        }
        requestTask = new MaterialListRequestTask(CalmedexApplication.getInstance().getHttpClient(),
                urlString);
        requestTask.setResponseCallback(new ResponseCallback() {

            @Override
            public void onResponse(String response) {
                // A null or empty response is ignored without any further action.
                if (response != null && response.length() > 0)
                    MaterialTypeRequestSuccess(response);
            }
        });
        requestTask.execute();
    }

    /**
     * Parses the catalogue JSON into sectionInfos and refreshes the list. Every getX call throws
     * JSONException if its key is missing. Parsing stops at the first such key, and categories put
     * before that stay in the map.
     */
    public void MaterialTypeRequestSuccess(String response) {
        System.out.println(response);
        if (response != null) {
            JsonUtils.log(null, Log.DEBUG, "Response => " + response);

            JSONArray array = null;
            try {
                JSONObject json = new JSONObject(response);
                array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    boolean isExpand = object.getBoolean("isExpand");
                    String listnameCN = object.getString("listNameCN");
                    String listnameTW = object.getString("listNameTW");
                    String listnameEN = object.getString("listNameEN");
                    Integer listid = object.getInt("listId");
                    String listicon = object.getString("listIcon");
                    Integer magcount = object.getInt("magsCount");
                    JSONArray magsArray = object.getJSONArray("magsArray");
                    ArrayList<TResInfo> list = new ArrayList<TResInfo>();
                    for (int m = 0; m < magsArray.length(); m++) {

                        JSONObject magobject = magsArray.getJSONObject(m);
                        // Each item becomes a TTagInfo, which is the type that hasLocalTagInfo,
                        // download and onGridItemClicked cast to.
                        TTagInfo info = new TTagInfo();
                        info.resId = magobject.getInt("rid");
                        info.tagTypeId = magobject.getInt("typeId");
                        info.icon = magobject.getString("icon");
                        info.needReviewing = magobject.getBoolean("needReviewing");
                        info.zipUrl = magobject.getString("zipUrl");
                        info.shareStyleID = magobject.getString("shareStyleID");
                        info.dlUrl = magobject.getString("dlUrl");
                        info.otherAppStoreId = magobject.getString("otherAppStoreId");
                        info.version = magobject.getString("version");
                        info.setIcon(magobject.getString("icon"));
                        // The item's name is the resource id written as text.
                        info.setName(magobject.getString("rid"));
                        // Items already installed locally are left out. Only the items kept go
                        // through the optional fields below.
                        if (!hasLocalTagInfo(info)) {
                            list.add(info);
                            // A lowercase dlurl key, when present and non-null, replaces the dlUrl
                            // read above.
                            if (!magobject.isNull("dlurl")) {
                                info.dlUrl = JsonUtils.optString(magobject, "dlurl");
                            }
                            if (!magobject.isNull("shareStyleID")) {
                                String strShareStyleID = JsonUtils.optString(magobject, "shareStyleID");
                                // The share style is only replaced by a value that is neither
                                // empty nor "0".
                                if (!strShareStyleID.equalsIgnoreCase("") && !strShareStyleID.equalsIgnoreCase("0")) {
                                    info.shareStyleID = strShareStyleID;
                                }
                            }

                            // Either share block sets needSharing. Each field inside a block is
                            // copied only when its key exists.
                            if (!magobject.isNull("WXMomentsShareInfo")) {
                                JSONObject wxInfo = JsonUtils.optJSONObject(magobject, "WXMomentsShareInfo");
                                if (wxInfo != null) {
                                    info.needSharing = true;
                                    info.wxdlShareInfo = new WXDLShareInfo();

                                    if (wxInfo.has("title")) {
                                        String title = wxInfo.getString("title");
                                        info.wxdlShareInfo.title = title;
                                    }
                                    if (wxInfo.has("thumbUrl")) {
                                        String thumbUrl = wxInfo.getString("thumbUrl");
                                        info.wxdlShareInfo.thumbUrl = thumbUrl;
                                    }
                                    if (wxInfo.has("description")) {
                                        String description = wxInfo.getString("description");
                                        info.wxdlShareInfo.description = description;
                                    }
                                    if (wxInfo.has("webpageUrl")) {
                                        String webpageUrl = wxInfo.getString("webpageUrl");
                                        info.wxdlShareInfo.webpageUrl = webpageUrl;
                                    }
                                    if (wxInfo.has("message")) {
                                        String message = wxInfo.getString("message");
                                        info.wxdlShareInfo.message = message;
                                    }
                                }
                            }

                            if (!magobject.isNull("SinaDLShareInfo")) {
                                JSONObject sinaInfo = JsonUtils.optJSONObject(magobject, "SinaDLShareInfo");
                                if (sinaInfo != null) {
                                    info.needSharing = true;
                                    info.sinadlShareInfo = new SINADLShareInfo();

                                    if (sinaInfo.has("imageUrl")) {
                                        String thumbUrl = sinaInfo.getString("imageUrl");
                                        info.sinadlShareInfo.imageUrl = thumbUrl;
                                    }
                                    if (sinaInfo.has("message")) {
                                        String message = sinaInfo.getString("message");
                                        info.sinadlShareInfo.message = message;
                                    }
                                }
                            }

                        }
                    }

                    // A category with no new items gets no section at all.
                    if (list.size() > 0 && list != null) {
                        // When two categories share a CN name, the later list replaces the earlier
                        // one and keeps the earlier position.
                        sectionInfos.put(listnameCN, list);
                    }
                }

                Context context = CalmedexApplication.getInstance().getApplicationContext();
                SharedPreferences sharedPreferences = context.getSharedPreferences("mainviewnewtipcheck", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Records in the mainviewnewtipcheck preferences that a catalogue has been loaded,
                // by setting isNeedChecked to true.
                editor.putBoolean("isNeedChecked", true);
                editor.apply();

                adapter.notifyDataSetChanged();
                if (mContext != null) {
                    // The progress dialog is dismissed and the adapter notified again on the UI
                    // thread.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            mActivity.dismissProgress();

                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    });
                }

            } catch (JSONException e) {
                // A malformed response is printed and reported to Crashlytics instead of
                // propagating.
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Returns true when an item with the same resId exists in the locally loaded list for the
     * item's tagTypeId. Example: typeId 203 and resId 17 search only the animal list.
     */
    private boolean hasLocalTagInfo(TTagInfo info) {
        boolean isExist = false;
        ArrayList<TTagInfo> modernTagArrays = TTagManager.instance().getmodernTagArrays();
        ArrayList<TTagInfo> coolTagArrays = TTagManager.instance().getcoolTagArrays();
        ArrayList<TTagInfo> positionTagArrays = TTagManager.instance().getpositionTagArrays();
        ArrayList<TTagInfo> objectTagArrays = TTagManager.instance().getobjectTagArrays();
        ArrayList<TTagInfo> animalTagArrays = TTagManager.instance().getanimalTagArrays();
        ArrayList<TTagInfo> holidayTagArrays = TTagManager.instance().getholidayTagArrays();
        ArrayList<TTagInfo> foodTagArrays = TTagManager.instance().getfoodTagArrays();

        switch (info.tagTypeId) {
            case POSITION_TYPE:
                for (int i = 0; i < positionTagArrays.size(); i++) {
                    TTagInfo temp = positionTagArrays.get(i);
                    if (info.resId == temp.resId) {
                        isExist = true;
                        break;
                    }
                }
                break;

            // Type 201 is checked against the modern tag list.
            case CLASSIC_TYPE:
                for (int i = 0; i < modernTagArrays.size(); i++) {
                    TTagInfo temp = modernTagArrays.get(i);
                    if (info.resId == temp.resId) {
                        isExist = true;
                        break;
                    }
                }
                break;

            case COOL_TYPE:
                for (int i = 0; i < coolTagArrays.size(); i++) {
                    TTagInfo temp = coolTagArrays.get(i);
                    if (info.resId == temp.resId) {
                        isExist = true;
                        break;
                    }
                }
                break;

            case ANIMAL_TYPE:
                for (int i = 0; i < animalTagArrays.size(); i++) {
                    TTagInfo temp = animalTagArrays.get(i);
                    if (info.resId == temp.resId) {
                        isExist = true;
                        break;
                    }
                }
                break;

            case OBJECT_TYPE:
                for (int i = 0; i < objectTagArrays.size(); i++) {
                    TTagInfo temp = objectTagArrays.get(i);
                    if (info.resId == temp.resId) {
                        isExist = true;
                        break;
                    }
                }
                break;

            case FOOD_TYPE:
                for (int i = 0; i < foodTagArrays.size(); i++) {
                    TTagInfo temp = foodTagArrays.get(i);
                    if (info.resId == temp.resId) {
                        isExist = true;
                        break;
                    }
                }
                break;

            case HOLIDAY_TYPE:
                for (int i = 0; i < holidayTagArrays.size(); i++) {
                    TTagInfo temp = holidayTagArrays.get(i);
                    if (info.resId == temp.resId) {
                        isExist = true;
                        break;
                    }
                }
                break;

            // An unknown type id matches nothing, so the item is treated as not installed and is
            // shown.
            default:
                break;
        }

        return isExist;
    }

    /**
     * Compares the country code only, so language zh with country TW returns false.
     */
    private boolean isChinese() {
        return Locale.getDefault().getCountry().equals("CN");
    }

    /**
     * Creates the icon loader once and reuses it. Its cache keeps PNG files on disk and takes 5%
     * of the memory cache budget.
     */
    private ImageWorker3 getImageWorker() {
        if (mCollectionPhotoWorker == null) {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext.getApplicationContext(),
                    ImageCache.DISK_CACHE_DIR);

            cacheParams.diskCacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.05f);

            mCollectionPhotoWorker = new OnlineIconLoader(mContext, getDimensionPixelSize());

            // The cache is attached through the activity's support fragment manager.
            mCollectionPhotoWorker.addImageCache(mActivity.getSupportFragmentManager(), cacheParams);

        }
        return mCollectionPhotoWorker;
    }

    private int getDimensionPixelSize() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.online_image_thumbnail_size);
    }

    private ImageWorker3 mCollectionPhotoWorker = null;
    private int position = -1;
    private String sectionName;
    private GestureDetector gestureDetector;

    boolean viewIsFirstShow = true;

    /**
     * Called by the adapter when a cell is tapped. Without a network it shows a toast and does
     * nothing else.
     */
    @Override
    public void onGridItemClicked(TResInfo info, String section, int position) {
        System.out.println(info.getName());
        if (!DensityUtil.isNetworkAvailable(mActivity)) {

            Toast.makeText(
                    mActivity,
                    mActivity.getResources().getString(
                            R.string.network_error), Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // A grid tap always clears isRecommendInfo, so the share receiver shows the download
        // dialog before it downloads.
        isRecommendInfo = false;
        sectionName = section;
        this.position = position;

        // The item is stored before the check, so a deferred download can be resumed by the share
        // broadcast.
        downloadInfo = (TTagInfo) info;
        TagDownloadChecker dc = new TagDownloadChecker(mContext, (TTagInfo) info);

        // When the checker defers, nothing starts here. The download then only begins from the
        // share-success broadcast.
        if (!dc.shouldDeferDownload()) {
            download(info);
        }
    }

    /**
     * onHide is called when the user dismisses the view by tap or fling; onDownloaded is called
     * after each completed download.
     */
    public interface OnlineLibraryListener {
        public void onHide();

        public void onDownloaded(TTagInfo info);
    }

    private boolean isRecommendInfo = false;

    /**
     * Starts the download through TagDownloadManager. The info passed in must be a TTagInfo. Start
     * and progress callbacks are ignored.
     */
    public void download(TResInfo info) {

        mActivity.showDownloadDialog();
        TagDownloadManager.getInstance().downloadTag((TTagInfo) info, new TagDownloadManager.DownloadListener() {

            @Override
            public void onStart(TTagInfo info) {
            }

            @Override
            public void onProgress(TTagInfo info, float progress) {
            }

            @Override
            public void onComplete(TTagInfo info) {


                Toast.makeText(
                        mContext,
                        mContext.getResources().getString(
                                R.string.download_completed), Toast.LENGTH_SHORT)
                        .show();

                if (mListener != null) {
                    mListener.onDownloaded(info);
                }

                // The section is found through the fixed CN name for the item's type. The item is
                // only removed when the server's listNameCN for that category equals this name.
                String strListNameCN = getListNameCN(info);
                ArrayList<TResInfo> tempMagInfoList = sectionInfos.get(strListNameCN);
                for (int i = 0; i < tempMagInfoList.size(); i++) {
                    TResInfo resInfo = tempMagInfoList.get(i);
                    if (resInfo.resId == info.resId) {
                        tempMagInfoList.remove(i);
                        // A section that becomes empty is removed entirely, so its header
                        // disappears.
                        if (tempMagInfoList.size() > 0 && tempMagInfoList != null) {
                            sectionInfos.put(strListNameCN, tempMagInfoList);
                        } else {
                            sectionInfos.remove(strListNameCN);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                mActivity.dismissDownloadDialog();
            }

            @Override
            public void onFailed(TTagInfo info) {

                mActivity.dismissDownloadDialog();
            }
        });
    }

    /**
     * Maps a tag type id to the fixed CN section name. Unknown ids return null.
     */
    private String getListNameCN(TTagInfo info) {
        String listnameCN = null;

        switch (info.tagTypeId) {
            case POSITION_TYPE:
                listnameCN = "位置";
                break;
            case CLASSIC_TYPE:
                listnameCN = "现代";
                break;
            case COOL_TYPE:
                listnameCN = "创意";
                break;

            case ANIMAL_TYPE:
                listnameCN = "宠物";
                break;

            case OBJECT_TYPE:
                listnameCN = "物品";
                break;

            case FOOD_TYPE:
                listnameCN = "美食";
                break;

            case HOLIDAY_TYPE:
                listnameCN = "节日";
                break;

            default:
                break;
        }

        return listnameCN;
    }

    /**
     * These ids are compared against the typeId field of each catalogue item.
     */
    private static final int POSITION_TYPE = 200;
    private static final int CLASSIC_TYPE = 201;
    private static final int COOL_TYPE = 202;
    private static final int ANIMAL_TYPE = 203;
    private static final int OBJECT_TYPE = 204;
    private static final int FOOD_TYPE = 205;
    private static final int HOLIDAY_TYPE = 206;
}
