package unnamed;

import android.app.Activity;
import android.view.Surface;

/** Camera display orientation for the current screen rotation, as Camera.setDisplayOrientation wants it. */
public class CameraOrientationHelper {
    public static int getDisplayOrientation(Activity activity, boolean front) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: break;
        }
        // Sensors are mounted at 270 (front) and 90 (back); the front image is mirrored.
        if (front) {
            return (360 - (270 + degrees) % 360) % 360;
        }
        return (90 - degrees + 360) % 360;
    }
}
