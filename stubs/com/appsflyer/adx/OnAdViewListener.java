package com.appsflyer.adx;

// Stand-in for the ad SDK's listener interface for AdView hosts (the SDK is not served by any registry).
public interface OnAdViewListener {
    void onError(Ad ad);

    void onDisplayed(Ad ad);
}
