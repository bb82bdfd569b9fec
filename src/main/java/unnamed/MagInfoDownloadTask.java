package unnamed;

import android.content.Context;

import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

/** The lock test of a template before its download (review, share or other app to unlock). */
public class MagInfoDownloadTask {
    private final ResAvailabilityChecker checker;

    public MagInfoDownloadTask(Context context, TPhotoComposeInfo info) {
        checker = new ResAvailabilityChecker(context, info);
    }

    /** True when the template is locked; the unlock step has then been offered. */
    public boolean isLocked() {
        return checker.isLocked();
    }
}
