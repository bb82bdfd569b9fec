package com.brinedor.beautyui.gpuimage.sample.activity;

import android.app.Activity;

/** The camera when realtime beauty is off in the settings: beauty is applied after the capture. */
public class ActivityCameraNoRealtime extends ActivityCameraNew {
    public static void launch(Activity activity, int requestCode) {
        start(activity, ActivityCameraNoRealtime.class, false, requestCode);
    }
}
