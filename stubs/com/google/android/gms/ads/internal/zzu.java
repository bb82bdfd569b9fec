package com.google.android.gms.ads.internal;

import android.content.Context;

// Stand-in for the Google Play services ads library's service locator (not served by any registry);
// only what com.google.android.gms.internal.zzdi$1 calls. The ads service is not rebuilt: initialize does nothing.
public class zzu {
    private static final zzu INSTANCE = new zzu();

    public static zzu zzgl() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
