/*
 * Lists the captions available on the device: the bundled ones read from assets, then the
 * downloaded ones named in the installed list and read from the caption cache. getAllInfos
 * rebuilds the list from storage on every call, and getZiMuInfoById and getLocalTypeInfo both go
 * through it. A pack recorded with addInfo shows up in the next getAllInfos.
 */
package com.brinedor.fotoproedit.activity.zimu;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.BorderResParser;
import unnamed.InstalledResList;
import unnamed.ZiMuTypeInfo;

/**
 * The captions at hand: the bundled ones (assets/zimu/<folder>/conf.json) and the downloaded ones
 * (zimu_<id> in the caption cache, recorded in the installed list).
 */
public class TZiMuInfoManager {
    private static TZiMuInfoManager instance;
    private final InstalledResList installed = new InstalledResList(EOnlineResType.ZIMU);

    /**
     * Lazily created singleton; the synchronized getter stops two threads from each building one.
     */
    public static synchronized TZiMuInfoManager getInstance() {
        if (instance == null) {
            instance = new TZiMuInfoManager();
        }
        return instance;
    }

    public boolean isInfoExistById(int resId) {
        return installed.contains(resId);
    }

    /** Records a downloaded caption pack (its folder in the caption cache). */
    public void addInfo(TResInfo info) {
        installed.add(info);
    }

    /** The bundled captions, then the downloaded ones. */
    public List<TZiMuResInfo> getAllInfos() {
        List<TZiMuResInfo> infos = new ArrayList<TZiMuResInfo>();
        try {
            java.util.TreeSet<String> folders = new java.util.TreeSet<String>();
            for (String entry : CalmedexApplication.context.getAssets().list("zimu")) {
                // list may return paths or bare names; the first path part is the folder. The
                // TreeSet drops duplicates and sorts, so bundled captions come in folder-name
                // order.
                folders.add(entry.split("/")[0]);
            }
            for (String folder : folders) {
                // A folder whose conf.json is missing or malformed is skipped; the rest still
                // load.
                try {
                    InputStream in = CalmedexApplication.context.getAssets().open("zimu/" + folder + "/conf.json");
                    String text = new String(readAll(in), "UTF-8");
                    in.close();
                    infos.add(TZiMuResInfo.parse(new JSONObject(text), "zimu/" + folder, EResType.ASSET));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String cache = FileManager.getInstance().getFileCache(EOnlineResType.ZIMU).getFolderPath();
        for (TResInfo res : installed.load()) {
            // res.folderName is resolved against the cache folder, and conf.json is read from
            // inside it.
            File folder = new File(cache, res.folderName);
            try {
                JSONObject conf = new JSONObject(BorderResParser.readFileToString(folder + "/conf.json"));
                TZiMuResInfo info = TZiMuResInfo.parse(conf, folder.getAbsolutePath(), EResType.NETWORK);
                // The id from the installed record replaces the one parsed from conf.json.
                info.resId = res.resId;
                infos.add(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Never null; empty when nothing could be read.
        return infos;
    }

    public TZiMuResInfo getZiMuInfoById(int resId) {
        // Every lookup rebuilds the whole list. Bundled captions are checked first, the first
        // equal id wins, and null comes back when none matches.
        for (TZiMuResInfo info : getAllInfos()) {
            if (info.resId == resId) {
                return info;
            }
        }
        return null;
    }

    /** The group of the captions at hand. */
    public ZiMuTypeInfo getLocalTypeInfo() {
        ZiMuTypeInfo type = new ZiMuTypeInfo();
        type.title = CalmedexApplication.context.getString(com.calmedex.activity.R.string.zimu_local);
        type.isLocal = true;
        type.infos.addAll(getAllInfos());
        return type;
    }

    /** What the library shows before the online list has come: the local group alone. */
    public List<ZiMuTypeInfo> getDefaultTypeInfos() {
        List<ZiMuTypeInfo> types = new ArrayList<ZiMuTypeInfo>();
        types.add(getLocalTypeInfo());
        return types;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads in 4 KB chunks until read reports end of stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
