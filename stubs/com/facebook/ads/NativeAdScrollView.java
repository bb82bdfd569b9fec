package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

// Stand-in for the Facebook Audience Network SDK (not rebuilt; ad services get plain stand-ins): no ad is ever loaded.
// An empty view: it holds no ads.
public class NativeAdScrollView extends LinearLayout {
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type, NativeAdViewAttributes attributes) {
        super(context);
    }
}
