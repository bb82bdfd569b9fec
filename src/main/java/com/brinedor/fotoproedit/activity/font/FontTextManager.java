package com.brinedor.fotoproedit.activity.font;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.model.res.TResInfo;

import unnamed.InstalledResList;

/** The installed text backgrounds, as far as the online library asks about them. */
public class FontTextManager {
    private static FontTextManager instance;
    private final InstalledResList installed = new InstalledResList(EOnlineResType.TEXT);

    public static synchronized FontTextManager instance() {
        if (instance == null) {
            instance = new FontTextManager();
        }
        return instance;
    }

    public boolean isExitById(int resId) {
        return installed.contains(resId);
    }

    public void addInfo(TResInfo info) {
        installed.add(info);
    }
}
