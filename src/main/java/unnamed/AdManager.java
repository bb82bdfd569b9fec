package unnamed;

import android.content.Context;

/**
 * The home screen's SDK ads. No ad network can be reached here, so loadAds loads none and the
 * home screen goes on as it does when no ad comes.
 */
public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadAds() {
    }

    public static synchronized void release() {
        instance = null;
    }
}
