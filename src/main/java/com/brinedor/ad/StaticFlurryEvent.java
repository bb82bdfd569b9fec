/*
 * Wraps one key-value pair in a single-entry map for FlurryAgent.logEvent and passes caught
 * throwables to Crashlytics.logException.
 */
package com.brinedor.ad;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/** Analytics events and caught exceptions, handed to the analytics and crash reporters. */
public class StaticFlurryEvent {

    public static void logFabricEvent(String event, String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        FlurryAgent.logEvent(event, params);
    }

    /**
     * The event name doubles as the key: logGCMEventWithKV("open", "push") logs event "open" with
     * {"open": "push"}.
     */
    public static void logGCMEventWithKV(String event, String value) {
        logFabricEvent(event, event, value);
    }

    public static void logThrowable(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
