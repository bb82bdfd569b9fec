package com.appsflyer.adx.utils;

// Stand-in for the ad SDK's adapter-chain listener (the SDK is not served by any registry).
public interface InternalAdListerner {
    void onFalse();

    void onClick();

    void onShow();
}
