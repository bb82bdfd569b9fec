package com.appsflyer.adx.utils;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the ad SDK's device-info collector (the SDK is not served by any registry):
// the plain device fields an ad request carries.
public class DeviceInfoUtils {
    private final Context context;

    public DeviceInfoUtils(Context context) {
        this.context = context;
    }

    public Map<String, String> creatDeviceInfoParams() {
        Map<String, String> params = new HashMap<>();
        params.put("package", context.getPackageName());
        params.put("model", String.valueOf(Build.MODEL));
        params.put("os", String.valueOf(Build.VERSION.SDK_INT));
        return params;
    }
}
