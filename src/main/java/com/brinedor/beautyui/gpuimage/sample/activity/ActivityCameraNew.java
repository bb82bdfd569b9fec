package com.brinedor.beautyui.gpuimage.sample.activity;

import com.calmedex.activity.FullscreenActivity;

/** The main camera screen (another slice); the sticker camera uses only its photo states. */
public class ActivityCameraNew extends FullscreenActivity {
    public enum EnumTakePhotoState {
        CAPTURE_NORMAL, CAPTURE_TIEZHI
    }
}
