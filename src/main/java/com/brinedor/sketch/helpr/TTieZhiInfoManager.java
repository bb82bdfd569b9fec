package com.brinedor.sketch.helpr;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;

import unnamed.InstalledResList;

/** The installed sticker packs, as far as the online library asks about them. */
public class TTieZhiInfoManager {
    private static TTieZhiInfoManager instance;
    private final InstalledResList installed = new InstalledResList(EOnlineResType.TIEZHI);

    public static synchronized TTieZhiInfoManager getInstance() {
        if (instance == null) {
            instance = new TTieZhiInfoManager();
        }
        return instance;
    }

    public boolean isInfoExistById(int resId) {
        return installed.contains(resId);
    }
}
