package com.brinedor.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The app's ad facade. No ad network can be reached from this build, so every request ends as
 * "no ad came": no banner is added, no interstitial is shown and no wall is preloaded. Callers
 * go on as they do when an ad fails to load.
 */
public class FotoAdFactory {

    private static final String TAG = "FotoAdFactory";

    /** Banner slot of the PIP screens. */
    public static final int BANNER_PIP = 1;

    /** Set while the sticker camera is open, so that no ad interrupts it. */
    public static boolean entercamera = false;

    /** Ad wall preloaded for the discard-edits dialog; null while none has loaded. */
    public static AdWallView editBackDlgAdView = null;

    /** Requests a banner for the container; none loads, so the container stays as it is. */
    public static void createAdBanner(Activity activity, View container) {
        createAdBanner(activity, container, 0, 0);
    }

    public static void createAdBanner(Activity activity, View container, int slot, int heightDp) {
        Log.d(TAG, "banner " + slot + ": no ad network, nothing loaded");
    }

    /** Returns whether an interstitial was shown; no ad loads, so never. */
    public static boolean displayInterstitial(Activity activity, boolean onStart) {
        Log.d(TAG, "interstitial: no ad network, nothing shown");
        return false;
    }

    /** Preloads the ad wall of the discard-edits dialog; none loads, editBackDlgAdView stays null. */
    public static void createEditBackDlgAD(Context context, Activity activity) {
        Log.d(TAG, "edit-back wall: no ad network, nothing loaded");
    }

    /** Preloads the ad wall of the save screen; none loads. */
    public static void createSaveWallAD(Context context) {
        Log.d(TAG, "save wall: no ad network, nothing loaded");
    }

    /** View that holds a loaded ad wall. */
    public static class AdWallView extends FrameLayout {
        public AdWallView(Context context) {
            super(context);
        }

        public void destroyAdWall() {
            removeAllViews();
        }
    }
}
