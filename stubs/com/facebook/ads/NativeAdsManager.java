package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

// Stand-in for the Facebook Audience Network SDK (not rebuilt; ad services get plain stand-ins): no ad is ever loaded.
// Every load ends in a no-fill error.
public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(EnumSet<NativeAd.MediaCacheFlag> flags) {
        if (listener != null) {
            listener.onAdError(new AdError(1001, "No fill"));
        }
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
