/*
 * Shows a tabbed pager of magazine collage resources. Some tabs come from locally known compose
 * infos grouped by resource type, and others are catalogue tabs parsed from server JSON. onCreate
 * wires the toolbar buttons and filter overlay, then loadComposeInfos builds composeInfos and
 * items from local data and the cached JSON, and loadLibraryData decides whether to fetch fresh
 * JSON. Each parsed catalogue goes through updateItems, which merges server infos with local ones
 * by resId, and then arrangeTabItems, which rebuilds the type tabs and reorders the first
 * catalogue tab. The shared list items drives LibraryPagerAdapter, and a broadcast receiver
 * refreshes the pages after a successful share.
 */
package com.obrora.activity.library.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.brinedor.ad.FotoAdFactory;
import com.obrora.activity.commonview.NewMagFilterActionBar;
import com.obrora.activity.library.fragment.NewMagLibraryFragment;
import com.obrora.activity.library.fragment.NewMagListFragment;
import com.obrora.activity.library.model.TResType;
import com.obrora.common.CollageType;
import com.viewpagerindicator_calmedex.TabPageIndicator;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.application.CalmedexApplication;

import io.monsterx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.MagInfoDownloader;
import unnamed.MagItemParser;
import unnamed.LibraryTab;
import unnamed.MaterialUrls;
import unnamed.AppConstants2;
import unnamed.DensityUtil;
import unnamed.HttpRequester;
import unnamed.JsonResponseHandler;
import unnamed.JsonCache;
import unnamed.ResourceManager;
import unnamed.PageTracker;
import unnamed.JsonUtils;
import unnamed.PreferenceHelper;
import unnamed.PreferenceHelper;
import unnamed.DensityUtil;

/**
 * 杂志素材库界面
 */
public class NewMagLibraryActivity extends FullscreenActivity {

    FrameLayout cancelButton;

    FrameLayout editButton;
    ImageView   editIcon;

    FrameLayout filterButton;
    ImageView   filterIcon;
    FrameLayout filterMask;
    /**
     * Shown and hidden together with filterMask and filterMenu as one overlay.
     */
    LinearLayout    bottomBar;
    NewMagFilterActionBar filterMenu;

    /**
     * Replaced by a new instance on every setupViewPager call, and null until the first call.
     */
    LibraryPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    RelativeLayout bannerContainer;

    /**
     * Ordered page list in which each element is either a LibraryTab or a TResType, so its size is
     * the page count. Pinned catalogue tabs come first and type tabs are appended after them.
     */
    ArrayList<Object> items = new ArrayList<>();
    /**
     * Pool of infos shown in the type tabs, filtered per tab by typeId in getInfosByType.
     */
    List<TPhotoComposeInfo> composeInfos = new ArrayList<>();
    /**
     * Maps a page position to the fragment that getItem last created for it, and destroyItem
     * removes the entry. getCurrentFragment reads from here, so it gets null when nothing is
     * stored for the current position.
     */
    @SuppressLint("UseSparseArrays")
    Map<Integer, Fragment> fragments = new HashMap<>();

    /**
     * Toggled only by the edit button, and it drives the edit icon tint.
     */
    boolean editMode = false;

    /**
     * Holds the info chosen for each resId by updateItems, where a matching local online info
     * replaces the server one. It is kept across parses so removeMergedInfos can take the previous
     * merge back out of composeInfos.
     */
    Map<Integer, TPhotoComposeInfo> infoById = new HashMap<>();
    private BroadcastReceiver shareReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.color.material_deep_teal_200);

        // The container is made visible here and filled by the ad factory in onResume.
        bannerContainer = (RelativeLayout)findViewById(com.calmedex.activity.R.id.bannerContainerID);
        bannerContainer.setVisibility(View.VISIBLE);

        cancelButton = (FrameLayout) findViewById(com.calmedex.activity.R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        editButton = (FrameLayout) findViewById(com.calmedex.activity.R.id.btn_edit);
        editIcon = (ImageView)findViewById(com.calmedex.activity.R.id.img_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit button is made visible only on TResType pages, whose fragments are
                // NewMagLibraryFragment, which is what this cast expects.
                NewMagLibraryFragment fragment = (NewMagLibraryFragment) getCurrentFragment();
                if(fragment != null) {
                    // The fragment receives the negation of the old flag, and the flag is flipped
                    // only afterwards, so both end up holding the same new value.
                    fragment.setEditMode(editMode == false);
                    editMode = editMode ? false : true;
                    // Blue while editing and white otherwise. A failure while tinting is
                    // swallowed, so the mode still switches.
                    int activeColor = editMode ? 0xFF007AFF : Color.WHITE;
                    try{
                        // mutate gives this view its own drawable state, so the tint does not
                        // spread to other users of the same drawable.
                        editIcon.getBackground().mutate().setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    }catch(Exception e){

                    }
                }
            }
        });

        filterIcon = (ImageView)findViewById(com.calmedex.activity.R.id.img_filter);
        filterIcon.getBackground().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        filterButton = (FrameLayout) findViewById(com.calmedex.activity.R.id.btn_filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works as a toggle: an open overlay is closed and the icon reset to white, while
                // a closed one is opened.
                if(filterMenu.getVisibility() == View.VISIBLE) {
                    filterMask.setVisibility(View.INVISIBLE);
                    bottomBar.setVisibility(View.INVISIBLE);
                    filterMenu.setVisibility(View.INVISIBLE);
                    filterIcon.getBackground().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                }else {
                    NewMagLibraryFragment fragment = (NewMagLibraryFragment)getCurrentFragment();
                    // Opens only when a fragment is stored for the current page; otherwise the
                    // click does nothing.
                    if(fragment != null){
                        filterMask.setVisibility(View.VISIBLE);
                        bottomBar.setVisibility(View.VISIBLE);
                        try{
                            // The menu is bound to the current fragment on every open, so filter
                            // choices apply to the page being viewed.
                            filterMenu.setFragment(fragment);
                            filterMenu.setVisibility(View.VISIBLE);
                            filterIcon.getBackground().mutate().setColorFilter(0xFF007AFF, PorterDuff.Mode.SRC_IN);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // The listeners above read filterMask, bottomBar and filterMenu only when invoked, so
        // assigning these fields after registering the listeners works because no click arrives
        // before onCreate ends.
        filterMask = (FrameLayout) findViewById(com.calmedex.activity.R.id.library_filter_mask);
        filterMask.setVisibility(View.INVISIBLE);
        // Any touch on the mask closes the whole overlay. Returning true consumes the event so it
        // does not reach the views beneath.
        filterMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                filterMask.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                filterMenu.setVisibility(View.INVISIBLE);
                filterIcon.getBackground().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

                return true;
            }
        });

        bottomBar = (LinearLayout)findViewById(com.calmedex.activity.R.id.bottomBarFrame);
        bottomBar.setVisibility(View.INVISIBLE);

        filterMenu = (NewMagFilterActionBar) findViewById(com.calmedex.activity.R.id.filter_menu_view);
        filterMenu.setVisibility(View.INVISIBLE);

        // Must be set before loadComposeInfos, which reads this cache.
        jsonCache = CalmedexApplication.jsonCache;

        // Order matters: local tabs and any cached catalogue are applied first, then
        // loadLibraryData may replace them with server data.
        loadComposeInfos();
        loadLibraryData();

        //接收分享消息
        shareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actionName = intent.getAction();

                // Reacts only to the share action, and only when the sender reports success.
                if (actionName != null && actionName.equalsIgnoreCase("ACTION_MAG_MATERIAL_SHARETOWECHAT"))
                {
                    boolean shareSucceed = intent.getBooleanExtra("sharesucceed",false);

                    if(shareSucceed){
                        String shareInfoStyleId = intent.getStringExtra("shareInfoStyleId");

                        // Empty ids and the id "0" are not saved.
                        if(shareInfoStyleId != null && shareInfoStyleId.length() > 0 && !shareInfoStyleId.equalsIgnoreCase("0")) {
                            PreferenceHelper.saveShareStyleId(shareInfoStyleId);
                        }
                        //刷新UI
                        if(pagerAdapter != null)
                            pagerAdapter.notifyDataSetChanged();

                    }

                }

            }
        };
        // Paired with unregisterReceiver in onDestroy.
        registerShareReceiver();
    }


    /**
     * 注册广播,用于监听分享成功的消息
     */
    protected void registerShareReceiver() {
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("ACTION_MAG_MATERIAL_SHARETOWECHAT");
        registerReceiver(shareReceiver, receiverFilter);
    }



    @Override
    protected void onResume() {
        Log.v("NewMagListActivity", "NewMagListActivity onResume");
        super.onResume();

        // A banner is requested on every resume.
        FotoAdFactory.createAdBanner(this, bannerContainer);

        // Because every page reports POSITION_NONE, this recreates all pages on each resume and
        // re-reads items and composeInfos.
        if(pagerAdapter != null){
            pagerAdapter.notifyDataSetChanged();
        }

        // Logs a page view and a resume event to the tracker.
        PageTracker.getInstance().logPage(CalmedexApplication.appContext, "\u6742\u5fd7\u7d20\u6750\u5e93\u9875\u9762");
        PageTracker.getInstance().logEvent(CalmedexApplication.appContext, "\u4e8b\u4ef6\u76d1\u542c", "\u6742\u5fd7\u7d20\u6750\u5e93\u9875\u9762", "onresume");
    }

    @Override
    public void onStop() {
        Log.v("NewMagListActivity", "NewMagListActivity onStop");
        super.onStop();

    }


    @Override
    protected void onPause() {
        super.onPause();

        PageTracker.getInstance().logEvent(CalmedexApplication.appContext, "\u4e8b\u4ef6\u76d1\u542c", "\u6742\u5fd7\u7d20\u6750\u5e93\u9875\u9762", "onpause");
    }

    @Override
    public void onDestroy() {
        // Releases the shared downloader before the receiver is removed and the activity is torn
        // down.
        MagInfoDownloader.getInstance().release();

        unregisterReceiver(shareReceiver);

        Log.v("NewMagListActivity", "NewMagListActivity onDestroy");

        super.onDestroy();
    }


    private JsonCache jsonCache;
    /**
     * Chooses between the cache and the server. dataChanged starts true, so the server is asked
     * unless the cached JSON parses. Example: the last stamp is 1000 and now is 1400 on Wi-Fi, so
     * resTime is 400, which is over 300, and the stamp becomes 1400 before the fetch. On mobile
     * data, or within 300 seconds, the cache is read, and a missing cache or a failed parse still
     * leads to a fetch.
     */
    private void loadLibraryData(){
        //解析缓存
        boolean dataChanged = true;
        boolean isWifiConnected = DensityUtil.isWifiConnected(this);
        long currentTimestamp = System.currentTimeMillis()/1000;
        // Timestamps are in seconds. The default of 0 makes the first run count as older than 300
        // seconds.
        long resTime = currentTimestamp - PreferenceHelper.getPreferences().getLong("requestResTimeStamp", 0);
        if(resTime > 300 && isWifiConnected) { //每5分钟刷新一次数据
            dataChanged = true;
            // The stamp is saved when the request starts, not when it succeeds, so this branch
            // does not repeat a failed request within the next 300 seconds.
            PreferenceHelper.getPreferences().edit().putLong("requestResTimeStamp", currentTimestamp).apply();
        }else {
            JSONObject jsonObject = jsonCache.getJson("json_newMagLibrary");
            if (jsonObject != null){
                Log.v("NewMagListActivity", "NewMagListActivityget data from Cache");
                // This cache was already parsed once by loadComposeInfos in onCreate, so here it
                // is parsed and the pager rebuilt a second time.
                dataChanged = !parseLibraryJson(jsonObject);
            }
        }

        //获取服务端数据
        if (dataChanged){
            Log.v("NewMagListActivity","NewMagListActivityget data from server");

            String jsonListUrl = MaterialUrls.getMaterialListUrl();

            HttpRequester httpRequester = new HttpRequester();
            // Ten-second request timeout.
            httpRequester.setTimeout(10*1000);
            httpRequester.getJson(CalmedexApplication.appContext, jsonListUrl, new JsonResponseHandler(){

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (statusCode == 200 && response != null){
                        // The cache is replaced only when the response parsed without an
                        // exception, so a malformed reply leaves the old cache in place.
                        if(parseLibraryJson(response)){
                            //清空缓存
                            jsonCache.removeJson("json_newMagLibrary");

                            //缓存服务端返回数据
                            jsonCache.putJson("json_newMagLibrary", response);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorResponse) {
                    if(errorResponse != null){
                        Log.v("NewMagListActivity","NewMagListActivityonFailure errorResponse:" + errorResponse);
                    }
                }
            });

        }

    }


    private boolean parseLibraryJson(JSONObject jsonObject){
        try{
            // An empty object skips all work and still returns true, so callers treat it as
            // parsed.
            if(jsonObject instanceof JSONObject && jsonObject.length() > 0){
                JSONObject data = JsonUtils.getObject(jsonObject, "data");
                // When "data" is missing, setupViewPager still runs with items unchanged.
                if(data != null){
                    List<LibraryTab> libraryTabs = new ArrayList<>();

                    //解析杂志信息
                    JSONArray magazineDatas = JsonUtils.getArray(data, "magazineData");
                    if(magazineDatas != null && magazineDatas.length() > 0){
                        for(int i = 0; i < magazineDatas.length(); i++){
                            JSONObject libraryData = JsonUtils.getObjectAt(magazineDatas, i);
                            if(libraryData != null && libraryData instanceof JSONObject){
                                LibraryTab libraryTab = MagItemParser.parseTab(libraryData);
                                libraryTabs.add(libraryTab);
                            }
                        }
                    }

                    //解析条漫信息
                    JSONArray mangaDatas = JsonUtils.getArray(data, "mangaData");
                    if(mangaDatas != null && mangaDatas.length() > 0){
                        for(int i = 0; i < mangaDatas.length(); i++){
                            JSONObject mangaInfo = JsonUtils.getObjectAt(mangaDatas, i);
                            if(mangaInfo != null && mangaInfo instanceof JSONObject){
                                LibraryTab libraryTab = MagItemParser.parseTab(mangaInfo);
                                libraryTabs.add(libraryTab);
                            }
                        }
                    }

                    //更新items及页数
                    updateItems(libraryTabs);
                }

                // Rebuilds the adapter and indicator on every successful parse.
                setupViewPager();
            }
        }
        catch(Exception e)
        {
            // Any exception during parsing or pager setup returns false. loadLibraryData then
            // falls back to the server, and loadComposeInfos falls back to a pager of type tabs
            // only.
            return false;
        }
        return true;
    }

    /**
     * Builds a new placeholder info that serves as an ad slot on every call. It returns null when
     * ads are disabled or the package named by AppConstants2 is installed.
     */
    private TPhotoComposeInfo createAdInfo(){
        TPhotoComposeInfo info = null;

        try {
            if (DensityUtil.isAdDisabled() || DensityUtil.isAppInstalled(CalmedexApplication.appContext, AppConstants2.PACKAGE_NAME_INSTABEAUTY)) {
                return null;
            }

            info = new TPhotoComposeInfo();
            info.isLinkInfo = false;
            info.imageCount = 1;
            info.isHFlip = false;
            info.isVFlip = false;
            info.isOnline = false;
            info.isDownloading = false;
            info.isUpdate = false;
            // resId 120 is the marker arrangeTabItems uses to pull these entries out of
            // composeInfos before the type tabs are built.
            info.typeId = 90;
            info.rid = 120;
            info.resId = 120;
            info.useCount = 0;
            info.price = 0;

            // Asset-relative image path.
            info.icon = "adRes/instamagad.jpg";
        }catch (Exception e){
            // The failure is logged and null is returned, so no ad entry is inserted.
            Crashlytics.logException(e);
            info = null;
        }

        return info;
    }


    /**
     * Builds the pool from local magazine infos, then an ad at index 0 when allowed, then all
     * online infos and all link infos. The type tabs derived from that pool go into items, and
     * then any cached catalogue is applied on top.
     */
    private void loadComposeInfos(){
        composeInfos = ResourceManager.getInstance().getComposeInfoManager().getLocalComposeInfos(CollageType.COLLAGE_MAGZINE);
        if(createAdInfo() != null) { //创建广告指标图片资源
            // createAdInfo is called again, so the inserted instance is the second object it
            // built.
            composeInfos.add(0, createAdInfo());
        }
        composeInfos.addAll(ResourceManager.getInstance().getComposeInfoManager().getAllOnlineInfos());
        composeInfos.addAll(ResourceManager.getInstance().getComposeInfoManager().getLinkComposeInfos());
        // items is still empty here, so until a catalogue is parsed it holds only type tabs.
        items.addAll(getInfoTypes());

        boolean dataChanged = true;
        JSONObject jsonObject = jsonCache.getJson("json_newMagLibrary");
        if (jsonObject != null){
            Log.v("NewMagListActivity", "NewMagListActivityget data from Cache");

            dataChanged = !parseLibraryJson(jsonObject);
        }

        //更新UI
        if(dataChanged)
            setupViewPager();
    }

    /**
     * Creates a new adapter each time and rebinds the tab indicator to the pager.
     */
    private void setupViewPager(){
        pagerAdapter = new LibraryPagerAdapter(getSupportFragmentManager());

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        viewPager = (ViewPager) findViewById(com.calmedex.activity.R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // Give the TabPageIndicator the ViewPager
        TabPageIndicator tabPageIndicator = (TabPageIndicator)findViewById(com.calmedex.activity.R.id.indicator);
        tabPageIndicator.setTabAlignType(1);
        tabPageIndicator.setViewPager(viewPager);
        // Makes the indicator re-read the titles from the new adapter.
        tabPageIndicator.notifyDataSetChanged();

        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The bounds check keeps a position from outside the current items list from
                // reaching get.
                if(position >= 0 && position < items.size()) {
                    // Same rule as in getItem: filter and edit are shown only on type tabs.
                    if (items.get(position) instanceof TResType) {
                        filterButton.setVisibility(View.VISIBLE);
                        editButton.setVisibility(View.VISIBLE);
                    } else {
                        filterButton.setVisibility(View.INVISIBLE);
                        editButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Removes the previous catalogue tabs from items and the previous merged infos from
     * composeInfos, so a repeated parse does not duplicate them. Only tabs with pinToFront enter
     * items, though every tab's infos are merged. Example: with tabs A pinned, B, and C pinned,
     * items begins with A and then C, followed by the type tabs.
     */
    private void updateItems(List<LibraryTab> libraryTabs){
        removeGroupItems();
        removeMergedInfos();

        int recentIndex = 0;
        for(int i = 0; i < libraryTabs.size(); i++) {
            LibraryTab libraryTab = libraryTabs.get(i);
            if(libraryTab.pinToFront) {
                // recentIndex keeps pinned tabs in catalogue order, with A at 0 and C at 1.
                items.add(recentIndex, libraryTab);
                recentIndex++;
            }

            //按资源Id合并
            List<TPhotoComposeInfo> composeInfos1 = ResourceManager.getInstance().getComposeInfoManager().getAllOnlineInfos();
            for(int j = 0; j < libraryTab.infos.size(); j++){
                TPhotoComposeInfo composeInfo = libraryTab.infos.get(j);
                // The server info is recorded first, and a local online info with the same resId
                // overwrites it below.
                infoById.put(composeInfo.resId, composeInfo);

                if (composeInfos1 != null && composeInfos1.size() > 0){
                    for (TPhotoComposeInfo localComposeInfo : composeInfos1){

                        if (composeInfo.resId == localComposeInfo.resId){
                            infoById.put(composeInfo.resId, localComposeInfo);
                            //移除重复资源
                            this.composeInfos.remove(localComposeInfo);
                        }
                    }
                }

            }
        }


        String deletePacks  = ResourceManager.getInstance().getComposeInfoManager().getDeleteAndHideInfoIds();
        List<TPhotoComposeInfo> localInfos = ResourceManager.getInstance().getComposeInfoManager().getLocalComposeInfos(CollageType.COLLAGE_MAGZINE);

        // Only merged infos that are neither deleted nor hidden, and not already in the local
        // magazine list, are added to the pool.
        for(TPhotoComposeInfo info : infoById.values()){
            //非已删除或隐藏状态
            //非本地重复资源
            if (!deletePacks.contains(info.getDeleteTag()) && !containsResId(localInfos, info)){
                composeInfos.add(info);
            }
        }

        // The type tabs are rebuilt from the pool as it stands after the merge.
        arrangeTabItems();

    }

    /**
     * Drops all TResType pages from items and the resId 120 ad entries from composeInfos, then
     * appends freshly computed type tabs after the catalogue tabs. If the first page is a
     * catalogue tab, its bRetainFirst infos are moved to the front in their original order, and an
     * ad is inserted right after them when allowed.
     */
    private void arrangeTabItems(){
        List<Object> infoTypes = new ArrayList<>();
        for(Object object : items){
            if(object instanceof TResType){
                infoTypes.add(object);
            }
        }
        if(infoTypes.size() > 0){
            items.removeAll(infoTypes);
        }


        List<TPhotoComposeInfo> advertisements = new ArrayList<>();
        if(composeInfos != null){
            for(TPhotoComposeInfo composeInfo : composeInfos){
                if(composeInfo.resId == 120){
                    advertisements.add(composeInfo);
                }
            }
        }

        // Ad entries leave the pool, so the type tabs never contain them; only the first catalogue
        // tab gets an ad.
        composeInfos.removeAll(advertisements);
        items.addAll(getInfoTypes());


        // Reordering applies only when the first page is a catalogue tab.
        if(items.get(0) instanceof TResType){
            //非在线资源
        }else{
            ArrayList<TPhotoComposeInfo> infos = ((LibraryTab)items.get(0)).infos;
            ArrayList<TPhotoComposeInfo>  retainedInfos = new ArrayList<>();

            // Example: infos [a, b*, c, d*], where * marks bRetainFirst. b moves, leaving retained
            // [b] and infos [a, c, d*]. d moves, leaving retained [b, d] and infos [a, c], with i
            // equal to 2. The result is [b, d, a, c], and the ad goes in at index 2, giving [b, d,
            // ad, a, c].
            int i = 0;
            for(int j = 0; j < ((LibraryTab)items.get(0)).infos.size(); j++){
                //置顶资源排在前面
                if(infos.get(j).bRetainFirst){
                    retainedInfos.add(i, ((LibraryTab)items.get(0)).infos.get(j));

                    //List.remove一个对象
                    infos.remove(((LibraryTab)items.get(0)).infos.get(j));
                    // Removing an element shifts the rest left, so j steps back to avoid skipping
                    // the next one.
                    j--;
                    i++;
                }
            }
            retainedInfos.addAll(infos);
            ((LibraryTab)items.get(0)).infos = retainedInfos;
            if(createAdInfo() != null) {
                //广告排在置顶资源之后
                ((LibraryTab) items.get(0)).infos.add(i, createAdInfo());
            }
        }
    }

    /**
     * Keeps only the TResType pages in items by removing every LibraryTab.
     */
    private void removeGroupItems(){
        boolean bEmpty = (items == null) | (items.size() == 0);
        if(!bEmpty){
            List<Object> infoTypes = new ArrayList<>();
            for(Object object : items){
                if(object instanceof LibraryTab){
                    infoTypes.add(object);
                }
            }
            if(infoTypes.size() > 0){
                items.removeAll(infoTypes);
            }
        }
    }

    /**
     * Reverses the additions made by the previous updateItems using the same condition, checked
     * against the current delete and local state.
     */
    private void removeMergedInfos(){
        String deletePacks  = ResourceManager.getInstance().getComposeInfoManager().getDeleteAndHideInfoIds();
        List<TPhotoComposeInfo> localInfos = ResourceManager.getInstance().getComposeInfoManager().getLocalComposeInfos(CollageType.COLLAGE_MAGZINE);

        for(TPhotoComposeInfo info : infoById.values()){
            //非已删除或隐藏状态
            //非本地重复资源
            if (!deletePacks.contains(info.getDeleteTag()) && !containsResId(localInfos, info)){
                composeInfos.remove(info);
            }
        }
    }

    /**
     * Matches by resId only. A null or empty list gives false.
     */
    private boolean containsResId(List<TPhotoComposeInfo> localInfos, TPhotoComposeInfo composeInfo){
        boolean bContained = false;

        if (localInfos != null && localInfos.size() > 0){
            for(TPhotoComposeInfo localInfo : localInfos){
                if (localInfo.resId == composeInfo.resId){
                    bContained = true;
                    break;
                }
            }
        }

        return bContained;
    }

    /**
     * The manager derives the type list and its order from the current pool.
     */
    public List<TResType> getInfoTypes()
    {
        List<TResType> infoTypes = ResourceManager.getInstance().getComposeInfoManager().getInfoTypesSortByInfos(composeInfos);

        return infoTypes;
    }

    /**
     * Linear filter by typeId that keeps the pool's order.
     */
    private List<TPhotoComposeInfo> getInfosByType(TResType type){
        List<TPhotoComposeInfo> resInfos = new ArrayList<>();
        for(TPhotoComposeInfo composeInfo : composeInfos) {
            if (composeInfo.typeId == type.typeId) {
                resInfos.add(composeInfo);
            }
        }
        return resInfos;
    }

    /**
     * Needs setupViewPager to have run so that viewPager and pagerAdapter exist. Returns null when
     * no fragment is stored for the current page.
     */
    private Object getCurrentFragment(){
        int currentItem = viewPager.getCurrentItem();
        return pagerAdapter.getFragment(currentItem);
    }


    /**
     * ViewPager Adapter
     */
    class LibraryPagerAdapter extends FragmentStatePagerAdapter {

        public LibraryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * When the page being built is the current one, this also sets button visibility, which
         * covers the initial page that the page change listener does not report.
         */
        @Override
        public Fragment getItem(int position) {
            Log.v("NewMagListActivity", "NewMagListActivityTabPageIndicatorAdapter getItem position:" + position);
            if(position == viewPager.getCurrentItem()){
                if(items.size() > 0) {
                    if (items.get(position) instanceof TResType) {
                        filterButton.setVisibility(View.VISIBLE);
                        editButton.setVisibility(View.VISIBLE);
                    }else if(items.get(position) instanceof LibraryTab){
                        filterButton.setVisibility(View.INVISIBLE);
                        editButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

            if(position < items.size()) {
                if (items.get(position) instanceof TResType) {
                    Fragment fragment = new NewMagLibraryFragment();

                    //Fragment中传递Bundle
                    Bundle bundle = new Bundle();
                    // Type-tab fragments get index 0 plus the typeId, while catalogue fragments
                    // get their page position.
                    bundle.putInt("FRAGMENT_INDEX", 0);
                    bundle.putInt("FRAGMENT_TRESTYPE_INDEX", ((TResType) items.get(position)).typeId);

                    fragment.setArguments(bundle);

                    fragments.put(position, fragment);
                    return fragment;
                }else if (items.get(position) instanceof LibraryTab){
                    // The provider reads items at call time, so the fragment sees the tab's
                    // current infos and gets null for an out-of-range position.
                    Fragment fragment = NewMagListFragment.newInstance(new NewMagListFragment.InfosProvider() {
                        @Override
                        public ArrayList<TPhotoComposeInfo> getInfos(int position) {
                            if(position >= 0 && position < items.size()) {
                                return ((LibraryTab) items.get(position)).infos;
                            }else {
                                return null;
                            }
                        }
                    });

                    Bundle bundle = new Bundle();
                    bundle.putInt("FRAGMENT_INDEX", position);
                    fragment.setArguments(bundle);

                    fragments.put(position, fragment);

                    return fragment;
                }
            }

            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position < items.size()) {
                if(items.get(position) instanceof TResType){
                    return ((TResType)items.get(position)).getDisplayName();
                }else if(items.get(position) instanceof LibraryTab){
                    // Picks the primary-language title, else the secondary-language title, else
                    // the default title.
                    String title = DensityUtil.isPrimaryLanguage() ? ((LibraryTab)items.get(position)).primaryTitle : (DensityUtil.isSecondaryLanguage() ? ((LibraryTab)items.get(position)).secondaryTitle : ((LibraryTab)items.get(position)).defaultTitle);
                    return title;
                }
            }
            return "";
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * On each instantiation a type-tab fragment receives a fresh filtered list from the pool.
         * Since every page is reported as POSITION_NONE, each data change passes through here
         * again. A mismatched fragment or any error yields null.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment createdFragment = null;
            try {
                createdFragment = (Fragment) super.instantiateItem(container, position);
                if (createdFragment == null) {
                    return null;
                }
                if (createdFragment instanceof NewMagLibraryFragment && items.get(position) instanceof TResType) {
                    NewMagLibraryFragment fragment = (NewMagLibraryFragment) createdFragment;

                    fragment.setComposeInfos(getInfosByType((TResType)items.get(position)));
                    return createdFragment;
                }else if(createdFragment instanceof NewMagListFragment){
                    return createdFragment;
                }
            } catch (Throwable e) {

            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Removes by an Integer key so the map drops the entry for this position.
            fragments.remove(Integer.valueOf(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so notifyDataSetChanged destroys and recreates all of
            // them against the current items.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }

        /**
         * Looks up the fragment that getItem last created for this position, or null.
         */
        public Object getFragment(int key){
            return fragments.get(key);
        }
    }
}
