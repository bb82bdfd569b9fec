package com.appsflyer.adx;

import android.widget.LinearLayout;

import com.facebook.ads.NativeAd;

// Stand-in for the ad SDK's callback for a native ad that the host lays out itself (the SDK is not served by any registry).
public interface OnNativeFacebookListener {
    void onSuccess(NativeAd ad, LinearLayout container);
}
