package com.brinedor.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.calmedex.application.CalmedexApplication;

import java.util.List;

/**
 * App state that the ad code reads: the channel, whether ads were removed, and when the app went
 * to the background (an interstitial may follow a return from the background; none is loaded here).
 */
public class ApplicationState {

    private static final String TAG = "ApplicationState";

    /** Google Play channel build. */
    public static boolean _isGoogleApk = true;

    public static String UserAgent = "Mozilla/5.0 (Linux; Android) Calmedex";

    private static long exitTime;
    private static boolean isNeedInterstitialAd = true;

    public static Context getmContext() {
        return CalmedexApplication.appContext;
    }

    /** Ad removal is a purchase; no purchase can be made on this build, so it is never removed. */
    public static boolean isAdRemoved() {
        return false;
    }

    /** Editors ask before discarding an edit. */
    public static boolean needEditBack() {
        return true;
    }

    public static void setIsNeedInterstitialAd(boolean need) {
        isNeedInterstitialAd = need;
    }

    public static void clearExistTime() {
        exitTime = 0;
    }

    public static void checkAppStateAfterOnStart(Activity activity) {
        if (exitTime > 0) {
            long away = System.currentTimeMillis() - exitTime;
            Log.d(TAG, "back from background after " + away + " ms, interstitial wanted: " + isNeedInterstitialAd);
            exitTime = 0;
        }
        isNeedInterstitialAd = true;
    }

    public static void checkAppStateAfterOnStop(Activity activity) {
        if (!isAppOnForeground(activity)) {
            exitTime = System.currentTimeMillis();
        }
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(context.getPackageName())
                    && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
