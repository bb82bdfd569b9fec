package com.facebook.ads;

import java.util.EnumSet;

// Stand-in for the Facebook Audience Network SDK (not rebuilt; ad services get plain stand-ins): no ad is ever loaded.
public class NativeAd {
    public enum MediaCacheFlag {
        ICON, IMAGE;

        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }
}
