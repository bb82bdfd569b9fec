package com.appsflyer.adx.utils;

// Stand-in for the ad SDK's network callback (the SDK is not served by any registry).
public interface RequestCallback {
    void onCompleted(String response);

    void onFailed();
}
