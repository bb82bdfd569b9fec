package com.brinedor.beautyui.gpuimage.sample.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * The camera for devices without the GPU camera: the plain capture screen
 * (com.brinedor.common.FotoCameraActivity, started by name), which returns the photo's Uri.
 */
public class ActivityCamera {
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent().setClassName(activity, "com.brinedor.common.FotoCameraActivity"), requestCode);
    }
}
