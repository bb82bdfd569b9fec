package com.brinedor.appInfo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

import unnamed.AppConstants2;
import unnamed.DensityUtil;
import unnamed.PreferenceHelper;

/**
 * Device and app facts that go into server requests: a persistent device uuid, app id and
 * version, country and language codes, and the test-device switch (a setting, off by default).
 */
public class FDeviceInfos {

    private static final String PREFS = "FDeviceInfos";
    private static final String KEY_UUID = "device_uuid";
    /** Set to true on a test device: requests go to the test host and caches are bypassed. */
    public static final String KEY_TEST_DEVICE = "test_device";
    public static final String KEY_SHORTCUT_DISABLED = "shortcut_disabled";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized String getDeviceUuid(Context context) {
        SharedPreferences p = prefs(context);
        String uuid = p.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            p.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public static String getUuid(Context context) {
        return getDeviceUuid(context);
    }

    public static boolean isTestDevice(Context context) {
        return prefs(context).getBoolean(KEY_TEST_DEVICE, false);
    }

    public static boolean shouldUseApiServer(Context context) {
        return isTestDevice(context);
    }

    public static String getAppId(Context context) {
        return AppConstants2.appId;
    }

    public static String getVersionName(Context context) {
        return DensityUtil.getVersionName(context);
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /** Language with script or region, e.g. zh-Hans, zh-TW, en-US. */
    public static String getPreferredLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    public static int getScreenWidth(Context context) {
        return DensityUtil.getScreenWidth(context);
    }

    /** How often the app was opened (counted by the home screen). */
    public static int getOpenTimes(Context context) {
        return PreferenceHelper.getInt("APP_OPEN_TIME", 0);
    }

    public static boolean isShortcutDisabled() {
        return PreferenceHelper.getBoolean(KEY_SHORTCUT_DISABLED, false);
    }
}
