package com.appsflyer.adx;

import android.content.Context;
import android.widget.LinearLayout;

import com.appsflyer.adx.utils.InternalAdListerner;

import java.util.HashMap;

// Stand-in for the ad SDK's network-adapter base class (the SDK is not served by any registry);
// only the members that the first-commit adapters (Default, Facebook) use. Its adapters use
// two names for the key and for each listener, so each pair is set together.
public abstract class BaseAd {
    public static int impressionCount;

    protected Context context;
    protected String appKey;
    protected String appId;
    protected String placementId;
    protected HashMap<String, String> config;
    protected LinearLayout adContainer;
    protected String adSize = "";
    protected OnAdViewListener adViewListener;
    protected OnAdViewListener handler;
    protected InternalAdListerner internalListener;
    protected InternalAdListerner adListener;

    public BaseAd(Context context, String appKey, String placementId, HashMap<String, String> config,
            LinearLayout adContainer, OnAdViewListener listener) {
        this.context = context;
        this.appKey = appKey;
        this.appId = appKey;
        this.placementId = placementId;
        this.config = config;
        this.adContainer = adContainer;
        this.adViewListener = listener;
        this.handler = listener;
    }

    public abstract void showAd();

    public void setAdListener(InternalAdListerner listener) {
        this.internalListener = listener;
        this.adListener = listener;
    }
}
