package com.appsflyer.adx.utils;

import android.util.Log;

// Stand-in for the ad SDK's logger (the SDK is not served by any registry): writes to logcat.
public class LogUtils {
    private static final String TAG = "AdSdk";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Throwable e) {
        Log.w(TAG, e);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, "ad error", e);
    }
}
