package unnamed;

import android.content.Context;

import com.brinedor.fotoproedit.activity.tagtag.TTagInfo;

/** The download gate of a tag pack: the same question as ResAvailabilityChecker. */
public class TagDownloadChecker {
    private final ResAvailabilityChecker checker;

    public TagDownloadChecker(Context context, TTagInfo info) {
        checker = new ResAvailabilityChecker(context, info);
    }

    /** True when the pack is held back (another app's, rate or share to unlock) and the gate's UI shows. */
    public boolean shouldDeferDownload() {
        return checker.check();
    }
}
