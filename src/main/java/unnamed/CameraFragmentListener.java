package unnamed;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;

/** What the video sticker camera fragment reports to the activity that hosts it. */
public interface CameraFragmentListener {
    void onVideoSaved(String path);

    void onPhotoCaptured(ActivityCameraNew.EnumTakePhotoState state, String filterName, float level, String imageUri, boolean isFrontCam, boolean isCaptureWithFilter, int reqCode);

    void onPhotoSaved(String path);

    void onPreviewSizeChanged(int width, int height);

    void onFocusTapped();

    void onSwitchCamera();
}
