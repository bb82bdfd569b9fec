package com.appsflyer.adx.custom;

import android.content.Context;

// Stand-in for the ad SDK's rate-this-app prompt (the SDK is not served by any registry). The
// SDK's server decides when to prompt; there is none here, so it never prompts.
public class Util {
    public static void rateDialog(Context context) {
    }
}
