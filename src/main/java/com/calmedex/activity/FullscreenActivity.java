package com.calmedex.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.brinedor.ad.ApplicationState;

/**
 * Base of the app's screens: a support FragmentActivity without title bar, full screen.
 * Keeps whether the screen is paused, and reports start/stop to ApplicationState so that a
 * return from the background can be noticed (skipped where isNeedFullScreenAd is cleared).
 */
public class FullscreenActivity extends FragmentActivity {

    /** Whether a return from the background may bring a full-screen ad. */
    protected boolean isNeedFullScreenAd = true;

    /** Set in onPause; subclasses see it in onResume and it is cleared after that. */
    protected boolean isActivityPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isNeedFullScreenAd) {
            ApplicationState.checkAppStateAfterOnStart(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityPause = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        isActivityPause = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationState.checkAppStateAfterOnStop(this);
    }
}
