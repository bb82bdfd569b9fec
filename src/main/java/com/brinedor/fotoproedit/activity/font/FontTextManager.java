/*
 * Keeps the installed text background packs in one InstalledResList of type TEXT, and all lookups,
 * additions and id lists go through it. bgArray turns each entry into a FontOnlineInfo whose icon
 * and bgImage paths point into that pack's folder in the text file cache.
 */
package com.brinedor.fotoproedit.activity.font;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.model.res.TResInfo;

import java.io.File;
import java.util.ArrayList;

import unnamed.InstalledResList;

/**
 * The installed text backgrounds. A pack (font_<id> in the text cache) holds icon.png and bg.png,
 * the background stretched behind a text label.
 */
public class FontTextManager {
    private static FontTextManager instance;
    private final InstalledResList installed = new InstalledResList(EOnlineResType.TEXT);

    /**
     * Created lazily; synchronized so that concurrent first calls share one instance.
     */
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

    /** The installed backgrounds, oldest first. */
    public ArrayList<FontOnlineInfo> bgArray() {
        ArrayList<FontOnlineInfo> list = new ArrayList<FontOnlineInfo>();
        String cache = FileManager.getInstance().getFileCache(EOnlineResType.TEXT).getFolderPath();
        // Entries are rebuilt on each call, so callers get fresh objects; the paths are built here
        // but not checked for existence.
        for (TResInfo res : installed.load()) {
            File folder = new File(cache, res.folderName);
            FontOnlineInfo info = new FontOnlineInfo();
            info.resId = res.resId;
            info.name = res.name;
            info.folderName = res.folderName;
            info.isLocalOnlineRes = true;
            info.icon = new File(folder, "icon.png").getAbsolutePath();
            info.bgImage = new File(folder, "bg.png").getAbsolutePath();
            list.add(info);
        }
        return list;
    }

    public ArrayList<Integer> getAllBgId() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (TResInfo res : installed.load()) {
            ids.add(res.resId);
        }
        return ids;
    }
}
