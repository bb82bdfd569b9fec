package com.brinedor.fotoproedit.activity.zimu;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;

import unnamed.InstalledResList;

/** The installed caption packs, as far as the online library asks about them. */
public class TZiMuInfoManager {
    private static TZiMuInfoManager instance;
    private final InstalledResList installed = new InstalledResList(EOnlineResType.ZIMU);

    public static synchronized TZiMuInfoManager getInstance() {
        if (instance == null) {
            instance = new TZiMuInfoManager();
        }
        return instance;
    }

    public boolean isInfoExistById(int resId) {
        return installed.contains(resId);
    }
}
