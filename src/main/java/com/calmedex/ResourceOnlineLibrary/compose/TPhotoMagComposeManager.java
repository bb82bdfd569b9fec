package com.calmedex.ResourceOnlineLibrary.compose;

import java.util.ArrayList;

/**
 * The downloaded magazine templates. Issue 12 wrote only what the ad filter screen uses; the
 * magazine model belongs to issue 7.
 */
public class TPhotoMagComposeManager {
    private final ArrayList<TPhotoComposeInfo> infos = new ArrayList<TPhotoComposeInfo>();

    public synchronized boolean isExistedByResId(int resId) {
        for (TPhotoComposeInfo info : infos) {
            if (info.resId == resId) {
                return true;
            }
        }
        return false;
    }

    public synchronized void MagInfoDownloadFinished(TPhotoComposeInfo info) {
        if (info != null && !isExistedByResId(info.resId)) {
            infos.add(info);
        }
    }
}
