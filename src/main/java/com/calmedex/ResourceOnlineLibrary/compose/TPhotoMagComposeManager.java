package com.calmedex.ResourceOnlineLibrary.compose;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed magazine templates: the members that the ad editors call.
 */
public class TPhotoMagComposeManager {
    private final List<TPhotoComposeInfo> infos = new ArrayList<TPhotoComposeInfo>();

    public synchronized boolean isExistedByResId(int resId) {
        for (TPhotoComposeInfo info : infos) {
            if (info.resId == resId) {
                return true;
            }
        }
        return false;
    }

    /** A downloaded template becomes installed. */
    public synchronized void MagInfoDownloadFinished(TPhotoComposeInfo info) {
        if (!isExistedByResId(info.resId)) {
            infos.add(info);
        }
    }
}
