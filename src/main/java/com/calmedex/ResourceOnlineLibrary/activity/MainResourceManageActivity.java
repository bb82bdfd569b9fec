/*
 * Shows the online library's manage screen. On create it puts a ManageOnlineFragement in the
 * materials container and sets up an action bar with the next button hidden. Each resume decides
 * again whether to show the ad banner, and the back button closes the activity with a slide
 * animation.
 */
package com.calmedex.ResourceOnlineLibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.view.actionbar.CommonActionBarView;
import com.calmedex.activity.FullscreenActivity;

import io.monsterx.R;

import unnamed.MaterialUrls;
import unnamed.AdRemovalChecker;

public class MainResourceManageActivity extends FullscreenActivity implements CommonActionBarView.OnAcceptListener {
    private RelativeLayout bannerContainer;
    private CommonActionBarView actionBar;

    private ManageOnlineFragement manageFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.color.dim_foreground_material_light);

        bannerContainer = (RelativeLayout) findViewById(com.calmedex.activity.R.id.bannerContainerID);

        actionBar = (CommonActionBarView) findViewById(com.calmedex.activity.R.id.actionBarView);
        actionBar.setOnAcceptListener(this);
        actionBar.setActionBarTitle(getResources().getString(com.calmedex.activity.R.string.online_library_manage));
        actionBar.setIsNextButtonShow(false);

        manageFragment = new ManageOnlineFragement();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.calmedex.activity.R.id.materials_contrainer, manageFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateBannerVisibility();
    }

    /**
     * The banner shows only when MaterialUrls allows ads and AdRemovalChecker reports they were
     * not removed. If ads are allowed but removed, the container's visibility is left unchanged.
     */
    private void updateBannerVisibility() {
        if (!MaterialUrls.shouldShowAds(this)) {
            bannerContainer.setVisibility(View.GONE);
        } else {
            boolean isRemoviedAD = AdRemovalChecker.isAdRemoved(this);
            if (!isRemoviedAD) {
                showAdBanner();
            }
        }
    }

    /**
     * Finishes the activity with a slide animation; backClicked calls it.
     */
    public void closeActivity() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        MainResourceManageActivity.this.finish();
        System.gc();
    }

    /**
     * Does nothing; onCreate hides the next button that would call it.
     */
    @Override
    public void acceptClicked() {

    }

    @Override
    public void backClicked() {
        closeActivity();
    }

    protected void showAdBanner() {
        // A failure while building the ad banner is logged to Crashlytics and not rethrown.
        try {
            View contentView = findViewById(android.R.id.content);
            FotoAdFactory.createAdBanner(this, contentView);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }
}
