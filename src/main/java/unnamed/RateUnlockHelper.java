package unnamed;

import com.calmedex.application.CalmedexApplication;

/** Whether the user went to the store to rate the app, which unlocks rate-to-unlock items. */
public class RateUnlockHelper {
    private static final String KEY = "rate_unlock_rated";

    public static boolean isRated() {
        return PreferenceHelper.getBoolean(CalmedexApplication.appContext, KEY, false);
    }

    public static void markRated() {
        PreferenceHelper.putBoolean(CalmedexApplication.appContext, KEY, true);
    }

    public static void clearRated() {
        PreferenceHelper.putBoolean(CalmedexApplication.appContext, KEY, false);
    }

    /** Opening the store failed: the items stay locked. */
    public static void markRateFailed() {
        clearRated();
    }
}
