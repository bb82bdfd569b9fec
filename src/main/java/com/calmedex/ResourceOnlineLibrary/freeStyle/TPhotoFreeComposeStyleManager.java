/*
 * Holds the downloaded free-collage styles in styleList, restored at construction from the Gson
 * JSON that FileManager archived under the manager's type. allItem adds the bundled asset packs
 * after them; those packs are read once, on first use. Subclasses change only the type, the asset
 * folder prefix and the parser, so the same code serves other style kinds. A download puts the new
 * style in front, and a deletion also removes its folder from the type's file cache; both save the
 * whole list and send a broadcast that names the type.
 */
package com.calmedex.ResourceOnlineLibrary.freeStyle;

import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TPhotoFreeComposeStyleInfo;
import com.calmedex.model.res.TResInfo;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.OnlineResTypes;
import unnamed.ParseFreeStyleMagUtils;

import org.json.JSONObject;

/**
 * The free-collage background styles that were downloaded, newest first, kept as Gson JSON
 * through FileManager under the manager's type. Packs live in the type's file cache, one folder
 * each. The styles bundled as assets follow the downloaded ones.
 */
public class TPhotoFreeComposeStyleManager {
    public static final String BUNDLED_DIR = "collagestyle";
    /**
     * Picks the archive entry, the file cache and the type name in broadcasts; fixed for each
     * instance.
     */
    protected final EOnlineResType type;
    protected List<TPhotoFreeComposeStyleInfo> styleList = new ArrayList<TPhotoFreeComposeStyleInfo>();

    public TPhotoFreeComposeStyleManager() {
        this(EOnlineResType.FREE_COLLAGE_STYLE);
    }

    protected TPhotoFreeComposeStyleManager(EOnlineResType type) {
        this.type = type;
        Object object = FileManager.getInstance().unarchiveFilterManger(type);
        if (object != null) {
            try {
                // The archive stores a JSON string, and the TypeToken tells Gson to build a list
                // of TPhotoFreeComposeStyleInfo from it.
                List<TPhotoFreeComposeStyleInfo> list = new Gson().fromJson((String) object,
                        new TypeToken<List<TPhotoFreeComposeStyleInfo>>() {
                        }.getType());
                if (list != null) {
                    styleList = list;
                }
            } catch (Exception e) {
                // A list that cannot be read is deleted from storage, so later starts begin with
                // an empty list instead of failing again.
                FileManager.getInstance().deleteArchiveFilterManger(type);
            }
        }
    }

    public void archive() {
        // Saves styleList only; bundled styles live in a separate field and are rebuilt from the
        // assets.
        FileManager.getInstance().archiveFilterManger(type, new Gson().toJson(styleList));
    }

    /** The downloaded styles, newest first, then the bundled ones. */
    public List<TPhotoFreeComposeStyleInfo> allItem() {
        // A new list on each call, so callers can change it without touching styleList.
        List<TPhotoFreeComposeStyleInfo> list = new ArrayList<TPhotoFreeComposeStyleInfo>(styleList);
        list.addAll(bundledStyles());
        return list;
    }

    /** Folder (under assets/collagestyle) prefix of this type's bundled packs. */
    protected String bundledPrefix() {
        return "free_style_";
    }

    protected TPhotoFreeComposeStyleInfo parseBundled(JSONObject json, int id) {
        return ParseFreeStyleMagUtils.parseFreeStyleInfo(json, id);
    }

    /**
     * Null until bundledStyles first runs; after that the same list is returned.
     */
    private List<TPhotoFreeComposeStyleInfo> bundled;

    /** The packs bundled in assets/collagestyle/<prefix><id>/conf.json, read once. */
    private synchronized List<TPhotoFreeComposeStyleInfo> bundledStyles() {
        if (bundled == null) {
            bundled = new ArrayList<TPhotoFreeComposeStyleInfo>();
            try {
                AssetManager assets = CalmedexApplication.appContext.getAssets();
                // some asset managers list the files below the folders as well: their first part is the folder
                TreeSet<String> folders = new TreeSet<String>();
                for (String entry : assets.list(BUNDLED_DIR)) {
                    folders.add(entry.split("/")[0]);
                }
                for (String folder : folders) {
                    // "free_rect_style_3" does not start with "free_style_", so each manager takes
                    // only its own packs from the shared folder.
                    if (!folder.startsWith(bundledPrefix())) continue;
                    InputStream in = assets.open(BUNDLED_DIR + "/" + folder + "/conf.json");
                    // The \A delimiter makes next return the whole stream; an empty file gives
                    // empty text, which JSONObject rejects.
                    Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                    String text = scanner.hasNext() ? scanner.next() : "";
                    in.close();
                    TPhotoFreeComposeStyleInfo info = parseBundled(new JSONObject(text),
                            Integer.parseInt(folder.substring(bundledPrefix().length())));
                    if (info != null) {
                        info.setResType(EResType.ASSET);
                        bundled.add(info);
                    }
                }
            } catch (Exception e) {
                Log.e("TPhotoFreeComposeStyleManager", "bundled styles", e);
            }
        }
        return bundled;
    }

    public boolean isExistInfoByResId(int resId) {
        // Looks only at downloaded styles, not at bundled ones.
        for (TPhotoFreeComposeStyleInfo info : styleList) {
            if (info.resId == resId) {
                return true;
            }
        }
        return false;
    }

    /** Registers a downloaded style in front (replacing one with its id), saves and broadcasts. */
    public void filterDownloadFinished(Object item) {
        TPhotoFreeComposeStyleInfo info = (TPhotoFreeComposeStyleInfo) item;
        info.setResType(EResType.NETWORK);
        // Removes at most one old entry with the same id before inserting at the front, so ids
        // stay unique and the newest download lists first.
        for (int i = 0; i < styleList.size(); i++) {
            if (styleList.get(i).resId == info.resId) {
                styleList.remove(i);
                break;
            }
        }
        styleList.add(0, info);
        archive();

        Intent intent = new Intent("ACTION_MATERIAL_ADDED");
        // Receivers get the type name, the style id and a download state of true.
        intent.putExtra("TYPE_MATERIAL", OnlineResTypes.typeToString(type));
        intent.putExtra("RESID_MATERIAL", info.resId);
        intent.putExtra("DOWNLOAD_STATE", true);
        CalmedexApplication.appContext.sendBroadcast(intent);
    }

    public List<?> netMaterials() {
        List<TPhotoFreeComposeStyleInfo> list = new ArrayList<TPhotoFreeComposeStyleInfo>();
        for (TPhotoFreeComposeStyleInfo info : styleList) {
            if (info.getResType() == EResType.NETWORK) {
                list.add(info);
            }
        }
        return list;
    }

    /** Removes a downloaded style with its folder, saves the list and broadcasts the removal. */
    public void deleteInfo(TResInfo info) {
        // Only a downloaded style with the id is removed; the break right after the removal ends
        // the loop before the iterator sees the changed list.
        for (TPhotoFreeComposeStyleInfo item : styleList) {
            if (item.getResType() == EResType.NETWORK && item.resId == info.resId) {
                styleList.remove(item);
                if (item.folderName != null && item.folderName.length() > 0) {
                    // folderName is relative to the type's file cache folder; a style without one
                    // only leaves the list.
                    File folder = new File(FileManager.getInstance().getFileCache(type).getFolderPath(), item.folderName);
                    if (folder.exists()) {
                        DensityUtil.deleteFile(folder);
                    }
                }
                archive();

                Intent intent = new Intent("ACTION_MATERIAL_REMOVE");
                intent.putExtra("TYPE_MATERIAL", OnlineResTypes.typeToString(type));
                CalmedexApplication.appContext.sendBroadcast(intent);
                break;
            }
        }
    }
}
