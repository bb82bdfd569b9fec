package unnamed;

import android.app.Activity;

/**
 * The home screen's pop-up ad. There is no alert-ad server here, so a request brings no ad and
 * the listener is not called.
 */
public class AlertAdManager {
    public interface Listener {
        void onAlertAd(AlertAdItem item);
    }

    public AlertAdManager(Activity activity, String appName) {
    }

    public void requestAd(Listener listener) {
    }
}
