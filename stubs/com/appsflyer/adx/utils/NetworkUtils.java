package com.appsflyer.adx.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

// Stand-in for the ad SDK's ad-server client (the SDK is not served by any registry). There is no
// ad server here: nothing is sent, every request fails, so no ad is ever loaded.
public class NetworkUtils {

    public static void postEncryptedContent(String url, Map<String, String> params, RequestCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }

    public static String postEncryptedContent(String url, Map<String, String> params) throws IOException {
        throw new IOException("no ad server");
    }

    public static void logAdRequest(Context context, String appKey, String network, String event) {
        LogUtils.log(network + " " + event);
    }
}
