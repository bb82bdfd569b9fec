package com.facebook.ads;

import java.util.List;

// Stand-in for the Facebook Audience Network SDK (not rebuilt; ad services get plain stand-ins): no ad is ever loaded.
public class AdSettings {
    public static void addTestDevices(List<String> devices) {
    }
}
