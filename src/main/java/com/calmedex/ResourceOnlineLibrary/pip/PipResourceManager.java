/*
 * Keeps the picture-in-picture scene list in memory and in display order. The constructor first
 * restores the downloaded scenes from the FileManager archive, replacing the list. It then appends
 * the bundled scenes from assets whose id and mode are not already present. A download goes in
 * front, or replaces an entry in place. A deletion drops a downloaded entry and its cache folder.
 * Both then re-archive only the NETWORK entries and broadcast the change. Lookups match id and
 * mode together, and catalog queries keep list order.
 */
package com.calmedex.ResourceOnlineLibrary.pip;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;
import com.calmedex.piprender.ESceneCatalog;
import com.calmedex.piprender.ESceneMode;
import com.calmedex.pip.model.TDFSceneInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DensityUtil;
import unnamed.OnlineResTypes;

/**
 * The picture-in-picture scenes the app has, in display order: downloaded (NETWORK) scenes first,
 * then the others. The list is kept as Gson JSON through FileManager under PIP_SCENE, like the
 * border list of TBorderManager.
 */
public class PipResourceManager {
    /**
     * The same object is handed out by allItem, so callers see every later insert or removal; only
     * unarchive swaps it for another list, and only during construction.
     */
    protected List<TDFSceneInfo> sceneList = new ArrayList<TDFSceneInfo>();

    public PipResourceManager() {
        // Must run before loadAssetScenes: unarchive replaces sceneList wholesale, so bundled
        // scenes added first would be thrown away; running it first also lets an archived scene
        // shadow a bundled one with the same id and mode.
        unarchive();
        loadAssetScenes();
    }

    /**
     * The scenes that ship with the app, listed in assets/pip/scenes/scenes.json (id, name, icon,
     * mask, cover, width, height, frame [left, top, right, bottom]); they follow the downloaded ones.
     */
    private void loadAssetScenes() {
        // Any failure (missing asset, malformed JSON, missing key) is caught and logged; scenes
        // appended before the failing entry stay in the list.
        try {
            InputStream in = CalmedexApplication.appContext.getAssets().open("pip/scenes/scenes.json");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the whole stream in 4 KB chunks so the JSON can be parsed as a single UTF-8
            // string.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                TDFSceneInfo info = new TDFSceneInfo();
                info.resId = json.getInt("id");
                info.name = json.getString("name");
                info.icon = json.getString("icon");
                info.maskUri = json.getString("mask");
                info.coverUri = json.getString("cover");
                info.sceneSize = new Point(json.getInt("width"), json.getInt("height"));
                JSONArray frame = json.getJSONArray("frame");
                // frame is read as left, top, right, bottom, so [10, 20, 110, 220] gives a 100 ×
                // 200 rectangle.
                info.frameRect = new Rect(frame.getInt(0), frame.getInt(1), frame.getInt(2), frame.getInt(3));
                info.setResType(EResType.ASSET);
                // scenes.json sets no mode, so the check uses the mode a new TDFSceneInfo carries;
                // a later entry with a repeated id is skipped, so the first one wins.
                if (getSceneInfoById(info.resId, info.mode) == null) {
                    sceneList.add(info);
                }
            }
        } catch (Exception e) {
            Log.e("PipResourceManager", "bundled scenes not read", e);
        }
    }

    private void unarchive() {
        // A null result leaves the list empty; a parse failure or a non-String value deletes the
        // archive so the same bad data is not read on every start.
        Object object = FileManager.getInstance().unarchiveFilterManger(EOnlineResType.PIP_SCENE);
        if (object != null) {
            try {
                List<TDFSceneInfo> list = new Gson().fromJson((String) object, new TypeToken<List<TDFSceneInfo>>() {
                }.getType());
                if (list != null) {
                    sceneList = list;
                }
            } catch (Exception e) {
                FileManager.getInstance().deleteArchiveFilterManger(EOnlineResType.PIP_SCENE);
            }
        }
    }

    /**
     * Only NETWORK entries are written; bundled scenes are reloaded from scenes.json on each
     * construction, so storing them would duplicate them.
     */
    public void archive() {
        List<TDFSceneInfo> network = new ArrayList<TDFSceneInfo>();
        for (TDFSceneInfo info : sceneList) {
            if (info.getResType() == EResType.NETWORK) {
                network.add(info);
            }
        }
        FileManager.getInstance().archiveFilterManger(EOnlineResType.PIP_SCENE, new Gson().toJson(network));
    }

    public List<TDFSceneInfo> allItem() {
        return sceneList;
    }

    /**
     * Linear scan returning the first entry with both the same id and the same mode, or null.
     */
    public TDFSceneInfo getSceneInfoById(int resId, ESceneMode mode) {
        for (TDFSceneInfo info : sceneList) {
            if (info.resId == resId && info.mode == mode) {
                return info;
            }
        }
        return null;
    }

    public boolean isExistedByResId(int resId, ESceneMode mode) {
        return getSceneInfoById(resId, mode) != null;
    }

    /** The first bundled or downloaded scene of the catalog and mode, or null. */
    public TDFSceneInfo getFirstLocalInfo(ESceneCatalog catalog, ESceneMode mode) {
        // Because downloads sit at the front of the list, a downloaded scene of the catalog wins
        // over a bundled one.
        for (TDFSceneInfo info : MutableInfoArrayWithCatalog(catalog, mode)) {
            if (info.getResType() == EResType.ASSET || info.getResType() == EResType.NETWORK) {
                return info;
            }
        }
        return null;
    }

    public List<TDFSceneInfo> MutableInfoArrayWithCatalog(ESceneCatalog catalog, ESceneMode mode) {
        // A fresh list on each call, in sceneList order; it is empty when nothing matches.
        List<TDFSceneInfo> list = new ArrayList<TDFSceneInfo>();
        for (TDFSceneInfo info : sceneList) {
            if (info.catalog == catalog && info.mode == mode) {
                list.add(info);
            }
        }
        return list;
    }

    /** Registers a downloaded scene (replacing one with its id), saves the list and broadcasts it. */
    public void filterDownloadFinished(TDFSceneInfo info) {
        // The type is set before archive() runs so that the entry passes its NETWORK filter and is
        // persisted.
        info.setResType(EResType.NETWORK);
        TDFSceneInfo old = getSceneInfoById(info.resId, info.mode);
        if (old != null) {
            // A re-download keeps the old entry's position; a new scene goes to index 0 so the
            // newest download is listed first.
            sceneList.set(sceneList.indexOf(old), info);
        } else {
            sceneList.add(0, info);
        }
        archive();

        Intent intent = new Intent("ACTION_MATERIAL_ADDED");
        intent.putExtra("TYPE_MATERIAL", OnlineResTypes.typeToString(EOnlineResType.PIP_SCENE));
        intent.putExtra("RESID_MATERIAL", info.resId);
        intent.putExtra("DOWNLOAD_STATE", true);
        CalmedexApplication.appContext.sendBroadcast(intent);
    }

    public List<?> netMaterials() {
        List<TDFSceneInfo> list = new ArrayList<TDFSceneInfo>();
        for (TDFSceneInfo info : sceneList) {
            if (info.getResType() == EResType.NETWORK) {
                list.add(info);
            }
        }
        return list;
    }

    /** Removes a downloaded scene with its folder, saves the list and broadcasts the removal. */
    public void deleteInfo(TResInfo info) {
        // Matches by id among downloaded scenes only, ignoring mode, and handles just the first
        // hit.
        for (TDFSceneInfo item : sceneList) {
            if (item.getResType() == EResType.NETWORK && item.resId == info.resId) {
                sceneList.remove(item);
                if (item.folderName != null && item.folderName.length() > 0) {
                    // The scene's files live in a subfolder of the PIP_SCENE cache folder; nothing
                    // is deleted when folderName is null or empty.
                    File folder = new File(FileManager.getInstance().getFileCache(EOnlineResType.PIP_SCENE).getFolderPath(), item.folderName);
                    if (folder.exists()) {
                        DensityUtil.deleteFile(folder);
                    }
                }
                archive();

                Intent intent = new Intent("ACTION_MATERIAL_REMOVE");
                intent.putExtra("TYPE_MATERIAL", OnlineResTypes.typeToString(EOnlineResType.PIP_SCENE));
                CalmedexApplication.appContext.sendBroadcast(intent);
                // Required: the list was modified inside its own for-each loop, so continuing to
                // iterate would throw ConcurrentModificationException.
                break;
            }
        }
    }
}
