/*
 * Stand-in for the Crashlytics crash reporter (not served by any registry). It only writes
 * messages and exceptions to the Android log; nothing is sent anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "caught", throwable);
    }
}
