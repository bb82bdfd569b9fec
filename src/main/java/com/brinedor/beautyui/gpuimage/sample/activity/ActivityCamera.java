package com.brinedor.beautyui.gpuimage.sample.activity;

import android.app.Activity;

/** The camera for devices without the GPU camera: the same screen on the plain camera view. */
public class ActivityCamera extends ActivityCameraNew {
    public static void launch(Activity activity, int requestCode) {
        start(activity, ActivityCamera.class, false, requestCode);
    }

    public static void startForResult(Activity activity, int requestCode) {
        launch(activity, requestCode);
    }
}
