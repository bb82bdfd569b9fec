package com.appsflyer.adx.sdk;

import android.content.Context;

// Stand-in for the ad SDK's entry point (the SDK is not served by any registry). The splash screen
// calls init; no ad service is started, so it does nothing.
public class SDK {
    public static void init(Context context) {
    }
}
