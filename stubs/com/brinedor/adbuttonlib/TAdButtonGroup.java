/*
 * Stand-in for the ad-button library's button group (an outside ad SDK): no ad server is reached,
 * so a request brings no button and nothing is shown.
 */
package com.brinedor.adbuttonlib;

import android.app.Activity;
import android.app.Application;

public class TAdButtonGroup {
    public interface OnAdButtonClickedLisener {
        void onAdButtonClicked(String adurl);
    }

    private static TAdButtonGroup instance;

    public static synchronized TAdButtonGroup instance(Application application) {
        if (instance == null) {
            instance = new TAdButtonGroup();
        }
        return instance;
    }

    public void setAcitivity(Activity activity) {
    }

    public void setOnAdButtonClcikedLisener(OnAdButtonClickedLisener listener) {
    }

    public void request() {
    }

    public void resumeAllButtonShow() {
    }

    public void stopAllButtonShow() {
    }

    public void removeAllAdButton() {
    }
}
