package com.appsflyer.adx.utils;

import android.content.Context;

// Stand-in for the ad SDK's settings (the SDK is not served by any registry). The ad-server
// address points at this machine; NetworkUtils sends nothing to it anyway.
public class UtilsX {
    public static boolean APP_IN_BACKGROUND;
    public static boolean APP_EXTEND;

    public static String getApiUrl() {
        return "http://127.0.0.1/";
    }

    // No Facebook test device is registered.
    public static String getFacebookTestDeviceV2(Context context) {
        return "";
    }
}
