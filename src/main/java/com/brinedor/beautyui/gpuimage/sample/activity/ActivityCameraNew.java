package com.brinedor.beautyui.gpuimage.sample.activity;

import com.calmedex.activity.FullscreenActivity;

/**
 * GPU camera screen (written by the cameras issue). The makeup editor reads whether it was
 * started from the camera under fromCameraKey.
 */
public class ActivityCameraNew extends FullscreenActivity {
    public static final String fromCameraKey = "fromCamera";

    /** What a capture is for; the sticker camera takes photos for the sticker editor. */
    public enum EnumTakePhotoState {
        CAPTURE_NORMAL, CAPTURE_TIEZHI
    }
}
