/*
 * Routes page views and events to FlurryAgent.logEvent under fixed names: a page view becomes
 * "page_<name>", its start "page_start_<name>" and its end "page_end_<name>". A keyed event
 * carries a one-entry parameter map. Many methods are aliases of trackPage, trackPageStart or log,
 * and none of them use the Context they take. The instance is a lazily created singleton; init and
 * start only write to the debug log.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics facade for page views and events; every call goes to the analytics reporter
 * (FlurryAgent), which here only logs.
 */
public class PageTracker {

    private static final String TAG = "PageTracker";
    private static PageTracker instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized PageTracker getInstance() {
        if (instance == null) {
            instance = new PageTracker();
        }
        return instance;
    }

    /**
     * The context is ignored; this returns the same singleton.
     */
    public static PageTracker getInstance(Context context) {
        return getInstance();
    }

    public void init(Context context) {
        Log.d(TAG, "init");
    }

    public void start() {
        Log.d(TAG, "start");
    }

    // pages

    public void trackPage(Context context, String page) {
        FlurryAgent.logEvent("page_" + page);
    }

    public void logPage(Context context, String page) {
        trackPage(context, page);
    }

    public void track(Context context, String page) {
        trackPage(context, page);
    }

    public void trackPageView(Context context, String page) {
        trackPage(context, page);
    }

    public void trackPageStart(Context context, String page) {
        FlurryAgent.logEvent("page_start_" + page);
    }

    public void onPageStart(Context context, String page) {
        trackPageStart(context, page);
    }

    public void endPage(Context context, String page) {
        FlurryAgent.logEvent("page_end_" + page);
    }

    // events

    public void trackEvent(Context context, String event) {
        FlurryAgent.logEvent(event);
    }

    public void trackEventValue(Context context, String event, String value) {
        // With no key given, the event name doubles as the key, e.g. ("share","wx") sends share
        // with {share=wx}.
        log(event, event, value);
    }

    public void trackEvent(Context context, String event, String key, String value) {
        log(event, key, value);
    }

    public void trackEventKeyValue(Context context, String event, String key, String value) {
        log(event, key, value);
    }

    public void logEvent(Context context, String event, String key, String value) {
        log(event, key, value);
    }

    public void logPageEvent(Context context, String event, String key, String value) {
        log(event, key, value);
    }

    public static void log(String event, String value) {
        log(event, event, value);
    }

    public static void log(String event, String key, String value) {
        // A fresh map per call holds exactly one pair; a null key or value is kept, as HashMap
        // allows both.
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        FlurryAgent.logEvent(event, params);
    }

    // "try it" results

    public static void trackSuccess() {
        FlurryAgent.logEvent("tryit_success");
    }

    public static void trackFailure() {
        FlurryAgent.logEvent("tryit_failure");
    }
}
