package com.facebook.ads;

// Stand-in for the Facebook Audience Network SDK (not rebuilt; ad services get plain stand-ins): no ad is ever loaded.
public class NativeAdView {
    public enum Type {
        HEIGHT_100, HEIGHT_300
    }
}
