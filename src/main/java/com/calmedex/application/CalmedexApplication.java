/*
 * Sets up app-wide state once in onCreate: static references to the application context, the JSON
 * cache, and device-class flags taken from the activity manager and the processor count, which
 * other code reads through static fields or getters. Every ad and premium query defers to
 * DensityUtil.isAdFree. The HTTP client is created on first request and shared afterwards.
 */
package com.calmedex.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.DensityUtil;
import unnamed.JsonCache;

/**
 * The application: holds the app-wide context, the JSON cache and the device class flags that
 * screens read (low memory, low end, large screen).
 */
public class CalmedexApplication extends Application {

    /**
     * Set in onCreate; getInstance and getApp return null until then.
     */
    private static CalmedexApplication instance;

    public static Context appContext;
    /**
     * After onCreate, appContext and context hold the same application context.
     */
    public static Context context;

    public static JsonCache jsonCache;

    public static boolean isLowMemoryDevice;
    public static boolean lowMemoryMode;
    public static boolean isLowEndDevice;
    public static boolean launchedFromIntent;

    /**
     * Starts as a non-null Location with provider "app"; locationReceived is the separate flag
     * readers check.
     */
    public static Location currentLocation = new Location("app");
    public static boolean locationReceived;

    /** Analytics key; none here (the analytics stand-in needs none). */
    public static String flurryApiKey;

    private HttpClient httpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = context = getApplicationContext();
        jsonCache = new JsonCache(this);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Low memory when the system reports a low-RAM device or the per-app heap class is 64 MB
        // or less, e.g. 64 qualifies and 96 does not. A null ActivityManager leaves both flags
        // false. lowMemoryMode starts equal to the device flag.
        isLowMemoryDevice = lowMemoryMode = am != null && (am.isLowRamDevice() || am.getMemoryClass() <= 64);
        // Also low end with fewer than 4 cores, e.g. a 2-core device with a 128 MB heap class is
        // low end but not low memory.
        isLowEndDevice = isLowMemoryDevice || Runtime.getRuntime().availableProcessors() < 4;
    }

    public static CalmedexApplication getInstance() {
        return instance;
    }

    public static CalmedexApplication getApp() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public static boolean isLowMemoryDevice() {
        return isLowMemoryDevice;
    }

    public static boolean isLowEndDevice() {
        return isLowEndDevice;
    }

    public boolean isLowMemoryMode() {
        return lowMemoryMode;
    }

    /** Bitmaps are recycled unless the device keeps them (never on this build). */
    public static boolean skipBitmapRecycle() {
        return false;
    }

    public static boolean isLargeScreen() {
        // Masks the size bits of screenLayout, so both large and xlarge count and small and normal
        // do not. Uses appContext, so it must not run before onCreate.
        int size = appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isAdFree(Context ctx) {
        return DensityUtil.isAdFree(ctx);
    }

    public boolean isPremium(Context ctx) {
        // Premium is exactly the ad-free state.
        return DensityUtil.isAdFree(ctx);
    }

    public boolean hasAdBanner(Context ctx) {
        return !DensityUtil.isAdFree(ctx);
    }

    public boolean hasBottomAd(Context ctx) {
        return !DensityUtil.isAdFree(ctx);
    }

    public boolean needsBottomMargin(Activity activity) {
        return !DensityUtil.isAdFree(activity);
    }

    public boolean shouldHideBanner(Activity activity) {
        // The banner is hidden when ad-free, or on a large screen even without ad-free.
        return DensityUtil.isAdFree(activity) || isLargeScreen();
    }

    /** Banner settings of the ad network; no ad network is reached here, so there are none. */
    public String getBannerConfig() {
        return null;
    }

    /**
     * Synchronized, so concurrent first calls create a single client that every later call shares.
     */
    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        return httpClient;
    }
}
