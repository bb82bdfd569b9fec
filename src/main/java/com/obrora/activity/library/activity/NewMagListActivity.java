/*
 * Shows a full-screen pager of magazine tabs, one page per tab parsed from a JSON list. On create
 * it wires the close button and the ad banner, then loads the tab JSON from the shared cache or,
 * failing that, from the server, and builds the pager once parsing succeeds. Parsed tabs collect
 * in the activity's magazines list, which the pager adapter reads both for its page count and,
 * through a provider callback, for each page's compose infos. A broadcast receiver registered in
 * onCreate and unregistered in onDestroy records a share style after a successful share and
 * refreshes the adapter.
 */
package com.obrora.activity.library.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brinedor.ad.FotoAdFactory;
import com.obrora.activity.library.fragment.NewMagListFragment;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.application.CalmedexApplication;

import io.monsterx.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonCache;
import unnamed.JsonResponseHandler;
import unnamed.JsonUtils;
import unnamed.LibraryTab;
import unnamed.MagInfoDownloader;
import unnamed.MagItemParser;
import unnamed.MaterialUrls;
import unnamed.HttpRequester;
import unnamed.DensityUtil;
import unnamed.PreferenceHelper;

public class NewMagListActivity extends FullscreenActivity {
    /**
     * Tabs in server order; parseMagazines only appends to this list, and both the adapter count
     * and each page's provider read it live.
     */
    ArrayList<LibraryTab> magazines = new ArrayList<LibraryTab>();
    /**
     * Stays null until setupPager finds at least one tab, which is why the share receiver checks
     * it before refreshing.
     */
    FragmentPagerAdapter pagerAdapter;
    private RelativeLayout bannerContainer;

    private FrameLayout closeDownLayout = null;
    private FrameLayout processLayout = null;

    private JsonCache dataCache;
    /**
     * Kept as a field so onDestroy can cancel an in-flight list request.
     */
    private HttpRequester requester = new HttpRequester();
    /**
     * Created in onCreate and passed to registerShareReceiver; onDestroy unregisters this same
     * instance.
     */
    private BroadcastReceiver shareReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.color.material_deep_teal_500);

        bannerContainer = (RelativeLayout) findViewById(com.calmedex.activity.R.id.bannerContainerID);
        // When ads are off the banner area is collapsed here, and onResume also skips creating the
        // banner.
        boolean shouldShow = MaterialUrls.shouldShowAds(this);
        if (!shouldShow) {
            bannerContainer.setVisibility(View.GONE);
        }

        closeDownLayout = (FrameLayout) findViewById(com.calmedex.activity.R.id.ly_closedown);
        closeDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeActivity();
            }
        });

        // loading indicator shown while fetching from the server
        processLayout = (FrameLayout) findViewById(com.calmedex.activity.R.id.ly_process);

        // Cache data
        this.dataCache = CalmedexApplication.jsonCache;
        // Loading starts before the receiver is registered, so a share broadcast arriving during
        // this call is not seen.
        loadMagazines();

        //register
        shareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String sharestr = intent.getAction();
                // The action is matched case-insensitively, although the filter registers only
                // this exact action string.
                if (sharestr != null && sharestr.equalsIgnoreCase("ACTION_MAG_MATERIAL_SHARETOWECHAT")) {

                    boolean shareSucceed = intent.getBooleanExtra("sharesucceed", false);
                    if (shareSucceed) {

                        String shareStyle = intent.getStringExtra("shareInfoStyleId");
                        // Empty ids and "0" are not saved, so for example a style id of "0" leaves
                        // any previously saved id in place.
                        if (shareStyle != null && shareStyle.length() > 0 && !shareStyle.equalsIgnoreCase("0")) {
                            //save
                            PreferenceHelper.saveShareStyleId(shareStyle);
                        }

                        //do refresh work
                        if (pagerAdapter != null) {
                            // Refreshes the existing adapter; the tab list itself is not reloaded
                            // after a share.
                            pagerAdapter.notifyDataSetChanged();
                        }

                    }
                }

            }
        };
        registerShareReceiver();

    }

    /**
     * Must run after shareReceiver is assigned, since the filter is registered against that field.
     */
    protected void registerShareReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("ACTION_MAG_MATERIAL_SHARETOWECHAT");
        registerReceiver(shareReceiver, intent);
    }

    @Override
    protected void onStop() {
        Log.v("NewMagListActivity", "NewMagListActivity onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        Log.v("NewMagListActivity", "NewMagListActivity onResume");
        super.onResume();

        // Runs on every resume, so a new banner is requested each time the activity comes back to
        // the front.
        if (MaterialUrls.shouldShowAds(this))
            FotoAdFactory.createAdBanner(this, bannerContainer);

    }

    @Override
    protected void onDestroy() {
        // Cancels pending downloads and the list request so they do not outlive the activity.
        MagInfoDownloader.getInstance().cancel();
        requester.cancel();
        // Pairs with the registration in onCreate.
        unregisterReceiver(shareReceiver);
        Log.v("NewMagListActivity", "NewMagListActivity onDestroy");
        super.onDestroy();
    }

    private void closeActivity() {
        this.finish();
        overridePendingTransition(R.dimen.abc_seekbar_track_background_height_material, R.dimen.abc_text_size_headline_material);
    }

    private void loadMagazines() {
        boolean isNeedLoadJson = true;

        // With no network a tip dialog is shown and loading stops; neither the cache nor the
        // server is consulted, and the pager stays empty.
        if (!DensityUtil.isNetworkConnected(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(
                    com.calmedex.activity.R.string.tip));
            builder.setMessage(getResources().getString(
                    com.calmedex.activity.R.string.network_connect_error));
            builder.setPositiveButton(getResources().getString(
                    com.calmedex.activity.R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
            return;
        }

        // Cache lookup uses the same key that a successful server load writes below.
        JSONObject tabsObj = dataCache.get("json_newMagLibrary");
        if (tabsObj != null) {
            Log.v("NewMagListActivity", "NewMagListActivityget data from Cache");

            boolean isParsed = parseMagazines(tabsObj);
            // A cache hit whose data holds no tabs still parses as true, so the server is skipped
            // and setupPager builds nothing.
            if (isParsed) {
                isNeedLoadJson = false;
                setupPager();
            }
        }

        if (isNeedLoadJson) {
            Log.v("NewMagListActivity", "NewMagListActivityget data from server");

            String requestUrl = MaterialUrls.getMaterialListUrl();
            // The loading indicator is hidden again in both onSuccess and onFailure.
            processLayout.setVisibility(View.VISIBLE);

            // request server api for tab json.
            // 20000 ms, that is 20 seconds.
            requester.setTimeout(20000);

            requester.getJson(CalmedexApplication.appContext, requestUrl,
                    new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {

                            // Only a 200 status with a non-null body is parsed; any other success
                            // still just hides the indicator.
                            if (statusCode == 200
                                    && response != null) {

                                boolean isParsed = parseMagazines(response);

                                if (isParsed) {
                                    // Any previous entry is dropped before the fresh response is
                                    // stored with 300 as its third argument, and only a response
                                    // that parsed without an exception is cached.
                                    dataCache.remove("json_newMagLibrary");
                                    dataCache.put("json_newMagLibrary", response, 300);
                                    setupPager();
                                }
                            }
                            processLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(int statusCode, String errorResponse) {
                            if (errorResponse != null) {
                                Log.v("NewMagListActivity", "NewMagListActivityonFailure errorResponse:" + errorResponse.toString());
                            }

                            processLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Walks data.magazineData and appends every valid tab; it returns false only when an exception
     * is thrown, so missing data, an empty array or zero valid tabs all return true with nothing
     * added.
     */
    private boolean parseMagazines(JSONObject tabsJsonObj) {
        boolean ret = true;
        try {
            if (tabsJsonObj != null && tabsJsonObj instanceof JSONObject
                    && tabsJsonObj.length() > 0) {
                JSONObject dataObj = JsonUtils.getJsonObject(tabsJsonObj,
                        "data");
                if (dataObj != null) {
                    JSONArray jsonMagArray = JsonUtils.getJsonArray(dataObj, "magazineData");
                    if (jsonMagArray != null && jsonMagArray.length() > 0) {
                        int mcount = jsonMagArray.length();
                        for (int i = 0; i < mcount; i++) {
                            JSONObject magJsonObj = JsonUtils.getJsonObject(jsonMagArray, i);
                            // Null or non-object array entries are skipped rather than stopping
                            // the loop.
                            if (magJsonObj == null || !(magJsonObj instanceof JSONObject))
                                continue;

                            LibraryTab libtab = MagItemParser.parseTab(magJsonObj);
                            // Tabs the item parser marks invalid are dropped, so for example an
                            // array of three entries with one invalid yields two pages.
                            if (libtab != null && libtab.valid) {
                                magazines.add(libtab);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Tabs appended before the exception remain in magazines.
            ret = false;
        }

        return ret;
    }

    private void setupPager() {
        Log.v("NewMagListActivity", "NewMagListActivitylist count size:"
                + magazines.size());
        // With no tabs the adapter is not created and pagerAdapter keeps its previous value.
        if (magazines != null && magazines.size() > 0) {
            pagerAdapter = new MagPagerAdapter(getSupportFragmentManager());
            ViewPager pager = (ViewPager) findViewById(com.calmedex.activity.R.id.pager);
            pager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Inner class so getItem and getCount read the activity's magazines list directly.
     */
    class MagPagerAdapter extends FragmentPagerAdapter {
        public MagPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.v("NewMagListActivity", "NewMagListActivityTabPageIndicatorAdapter getItem position:" + position);

            // The provider looks up tabs by index at call time and returns null for an index
            // outside 0 to size minus one or for a null entry; with three tabs, index 3 gives
            // null.
            NewMagListFragment.ComposeInfoProvider infoGetter = new NewMagListFragment.ComposeInfoProvider() {
                @Override
                public ArrayList<TPhotoComposeInfo> getComposeInfos(int index) {
                    if (index >= 0 && index < magazines.size()) {
                        LibraryTab libtab = magazines.get(index);
                        if (libtab != null) {
                            return libtab.infos;
                        }
                    }

                    return null;
                }
            };

            Fragment fragment = NewMagListFragment.newInstance(infoGetter);
            Bundle args = new Bundle();
            // The page position is passed to the fragment separately from the provider under the
            // key FRAGMENT_INDEX.
            args.putInt("FRAGMENT_INDEX", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Follows the current size of magazines, so the page count matches the tabs parsed so
            // far.
            return magazines.size();
        }
    }
}
