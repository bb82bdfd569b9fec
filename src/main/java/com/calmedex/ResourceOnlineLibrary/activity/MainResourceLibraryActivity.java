/*
 * Shows the online resource library's list of categories and lets the user open one group's
 * materials. On create or resume it first tries the shared JSON cache under a fixed key, and
 * downloads the index only if the cache gives no categories. The downloaded list is written back
 * to the cache and shown in a category fragment. `request` is non-null only while a download is
 * pending, and `isActivityPause` keeps the UI from changing while the activity is paused. Opening
 * a group puts a list fragment on the back stack, and `goBack` pops it or finishes the activity.
 */
package com.calmedex.ResourceOnlineLibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.view.actionbar.CommonActionBarView;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.application.CalmedexApplication;

import io.monsterx.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import unnamed.OnlineResCategory;
import unnamed.OnlineResGroup;
import unnamed.OnlineUpdateChecker;
import unnamed.OnlineJsonParser;
import unnamed.MaterialUrls;
import unnamed.HttpRequester;
import unnamed.JsonResponseHandler;
import unnamed.JsonCache;
import unnamed.DensityUtil;

public class MainResourceLibraryActivity extends FullscreenActivity implements CommonActionBarView.OnAcceptListener {
    private ProgressBar progressBar;
    private RelativeLayout bannerContainer;
    private CommonActionBarView actionBar;

    /**
     * Non-null only while an index download is pending, which stops a second download from
     * starting; both callbacks and onPause set it back to null.
     */
    private HttpRequester request;
    /**
     * Categories from the last cache read or download; this is the list handed to the category
     * fragment.
     */
    private ArrayList<OnlineResCategory> materialTypes;

    /**
     * Created once; after it is set, showMaterialTypeFragment does nothing, so later reloads
     * neither add a second fragment nor update its sections.
     */
    private NewMaterialTypeFragement materialTypeFragment;
    private JsonCache dataCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.color.dim_foreground_material_dark);

        progressBar = (ProgressBar) findViewById(com.calmedex.activity.R.id.downloadProgressBar);
        bannerContainer = (RelativeLayout) findViewById(com.calmedex.activity.R.id.bannerContainerID);

        actionBar = (CommonActionBarView) findViewById(com.calmedex.activity.R.id.actionBarView);
        actionBar.setOnAcceptListener(this);
        actionBar.setActionBarTitle(getResources().getString(com.calmedex.activity.R.string.online_library));
        actionBar.setSaveTitle(getResources().getString(com.calmedex.activity.R.string.manage));

        // Application-wide cache, so a stored index outlives this activity and is reused by the
        // next instance.
        this.dataCache = CalmedexApplication.jsonCache;

        loadMaterialTypes();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("**********", "onResume");

        updateBannerVisibility();

        // Only on a return from pause: onPause cancelled any pending download, so the list is
        // loaded again.
        if (isActivityPause) {
            isActivityPause = false;

            // This hide runs after the flag is cleared, so a bar left visible by a download
            // cancelled in onPause is hidden before the reload may show it again.
            if (request == null) {
                hideProgress();
            }

            loadMaterialTypes();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        isActivityPause = true;

        // Cancel the pending download and drop the reference so fetchMaterialTypes can start a new
        // one after resume.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void updateBannerVisibility() {
        if (!MaterialUrls.shouldShowAds(this)) {
            bannerContainer.setVisibility(View.GONE);
        } else {
            showAdBanner();
        }
    }

    private void loadMaterialTypes() {
        // When offline, a dialog with a do-nothing OK button is shown and the method returns
        // before the cache is read, so cached categories are not shown either.
        if (!DensityUtil.isNetworkAvailable(this)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getResources().getString(com.calmedex.activity.R.string.tip));
            dialogBuilder.setMessage(getResources().getString(com.calmedex.activity.R.string.network_connect_error));
            dialogBuilder.setPositiveButton(getResources().getString(com.calmedex.activity.R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialogBuilder.show();
            return;
        }

        String dataCacheKey = "json_newAllOnline_library";

        // Only a cached entry that parses to a non-empty list skips the download; a missing entry
        // or an empty list falls through to fetchMaterialTypes.
        boolean shouldDownloadList = true;
        JSONObject cache = dataCache.getJson(dataCacheKey);
        if (cache != null) {
            Log.v("MainResourceLibraryActivity", "MainResourceLibraryActivityget data from Cache");
            this.materialTypes = OnlineJsonParser.parseCategories(cache);

            if (materialTypes.size() > 0 && materialTypes != null) {
                shouldDownloadList = false;
                showMaterialTypeFragment();
            }
        }

        if (shouldDownloadList) {
            fetchMaterialTypes();
        }
    }

    private void fetchMaterialTypes() {
        final String indexUrl = MaterialUrls.getIndexUrl();
        // If a download is already pending, this call does nothing.
        if (request == null) {
            showProgress();

            request = new HttpRequester();
            request.setTimeout(20000);
            request.getJson(CalmedexApplication.appContext, indexUrl, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObject) {
                    // Only status 200 with a body is parsed. A non-empty result replaces the cache
                    // entry and is shown; an empty one leaves both the old cache and the screen as
                    // they were.
                    if (statusCode == 200 && jsonObject != null) {
                        materialTypes = OnlineJsonParser.parseCategories(jsonObject);

                        if (materialTypes.size() > 0 && materialTypes != null) {
                            final String dataCacheKey = "json_newAllOnline_library";
                            dataCache.remove(dataCacheKey);
                            dataCache.putJson(dataCacheKey, jsonObject, 300);
                            showMaterialTypeFragment();
                        }
                    }

                    // Both outcomes hide the bar and clear `request`, so a later load can retry.
                    hideProgress();
                    request = null;
                }

                @Override
                public void onFailure(int statusCode, String errorResponse) {
                    if (errorResponse != null) {
                        Log.v("MainResourceLibraryActivity", "MainResourceLibraryActivityonFailure errorResponse:" + errorResponse);
                    }

                    hideProgress();
                    request = null;
                }
            });
        }
    }

    private void showMaterialTypeFragment() {
        // Skipped while paused; the reload in onResume calls it again.
        if (!isActivityPause && materialTypeFragment == null) {
            materialTypeFragment = new NewMaterialTypeFragement();
            materialTypeFragment.setSections(materialTypes);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(com.calmedex.activity.R.id.materials_contrainer, materialTypeFragment)
                    .commitAllowingStateLoss();
        }
    }

    protected void showProgress() {
        // Progress changes are ignored while paused.
        if (!isActivityPause) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideProgress() {
        if (!isActivityPause) {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void openMaterialList(OnlineResGroup group) {
        if (!isActivityPause) {
            // Opens a list only when the back stack is empty, so a second group tap is ignored
            // while a list is showing.
            if (group != null && getSupportFragmentManager().getBackStackEntryCount() < 1) {
                final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                NewMaterialListFragement fragement = NewMaterialListFragement.newInstance(group);
                fragmentTransaction.setCustomAnimations(R.dimen.abc_edit_text_inset_top_material, R.dimen.abc_floating_window_z, R.dimen.abc_list_item_padding_horizontal_material, R.dimen.abc_panel_menu_list_width);
                fragmentTransaction.replace(com.calmedex.activity.R.id.materials_contrainer, fragement);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();

                // Switch the action bar to the group's name and hide the next button; goBack
                // restores both.
                actionBar.setActionBarTitle(group.name);
                actionBar.setIsNextButtonShow(false);

                reportResourceOpened(group);
            }
        }
    }

    /**
     * Saves the current time for the group's type through OnlineUpdateChecker, as milliseconds
     * since the epoch written as a decimal string.
     */
    private void reportResourceOpened(OnlineResGroup group) {
        //记录日志
        String localDate = String.valueOf(new Date().getTime());

        EOnlineResType type = group.type;
        OnlineUpdateChecker.getInstance().saveLocalUpdateTime(type, localDate);
    }

    public void goBack() {
        if (!isActivityPause) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // With a list open, the top back-stack entry is popped inclusively, which brings back
            // the category fragment and the library title. With an empty stack, the activity
            // finishes with a slide animation.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                int id = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getId();
                fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                fragmentTransaction.commitAllowingStateLoss();

                actionBar.setIsNextButtonShow(true);
                actionBar.setActionBarTitle(getResources().getString(com.calmedex.activity.R.string.online_library));
            } else {
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                MainResourceLibraryActivity.this.finish();
                System.gc();
            }
        }
    }

    @Override
    public void acceptClicked() {
        if (!isActivityPause) {
            // The manage button logs a Flurry event and opens MainResourceManageActivity.
            FlurryAgent.logEvent("SettingResourceManageClicked");
            Intent intent = new Intent(this, MainResourceManageActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void backClicked() {
        if (!isActivityPause) {
            goBack();
        }
    }

    protected void showAdBanner() {
        if (!isActivityPause) {
            // A failure while building the ad banner is logged to Crashlytics and not rethrown, so
            // the screen keeps working without it.
            try {
                View contentView = findViewById(android.R.id.content);
                FotoAdFactory.createAdBanner(this, contentView);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }
}
