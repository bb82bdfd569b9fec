/*
 * Keeps the lighting filters in lightList and registers each one with the base TImageFilterManager
 * through addFilterInfo, so lookups by name go through the base manager's dictionary. Construction
 * restores the downloaded filters from the Gson JSON archived under LIGHT_FILTER, then adds the
 * bundled asset packs whose ids no downloaded filter already has. Downloads and deletions update
 * lightList together with mFilterDict and mKeyOderArray, save only the downloaded filters and send
 * a broadcast.
 */
package com.calmedex.ResourceOnlineLibrary.lighting;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.imagelib.filter.TImageFilterManager;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;

import org.json.JSONObject;

import unnamed.DensityUtil;
import unnamed.OnlineResTypes;
import unnamed.ParseLightingFilterUtils;

/**
 * The lighting filters the app has, in display order, downloaded ones first, then the bundled ones. The list is kept as
 * Gson JSON through FileManager under LIGHT_FILTER; each downloaded pack is a folder in the light
 * cache.
 */
public class TLightingFilterManager extends TImageFilterManager {
    protected List<TImageFilterInfo> lightList = new ArrayList<TImageFilterInfo>();

    public TLightingFilterManager() {
        Object object = FileManager.getInstance().unarchiveFilterManger(EOnlineResType.LIGHT_FILTER);
        if (object != null) {
            try {
                // Only entries marked NETWORK are taken from the archive, and null entries are
                // skipped; bundled filters are rebuilt from the assets below.
                List<TImageFilterInfo> list = new Gson().fromJson((String) object, new TypeToken<List<TImageFilterInfo>>() {
                }.getType());
                if (list != null) {
                    for (TImageFilterInfo info : list) {
                        if (info != null && info.getResType() == EResType.NETWORK) {
                            lightList.add(info);
                        }
                    }
                }
            } catch (Exception e) {
                // An unreadable archive is deleted, so later starts begin without downloaded
                // filters instead of failing again.
                FileManager.getInstance().deleteArchiveFilterManger(EOnlineResType.LIGHT_FILTER);
            }
        }
        for (TImageFilterInfo info : lightList) {
            addFilterInfo(info);
        }
        // Runs after the downloaded filters are in place, so isExistInfoByResId skips any bundled
        // filter whose id a download already has.
        addPreinstallFilter();
    }

    /** The light filters that come with the app, after the downloaded ones: assets/light/<folder>/conf.json. */
    @Override
    public void addPreinstallFilter() {
        try {
            // some asset managers list the files below too ("light_style_1/conf.json"): keep the folders
            TreeSet<String> names = new TreeSet<String>();
            for (String entry : CalmedexApplication.appContext.getAssets().list("light")) {
                // Taking the part before the first slash keeps one name per folder, and the
                // TreeSet sorts them, so "light_style_10" comes before "light_style_2".
                names.add(entry.split("/")[0]);
            }
            String[] folders = names.toArray(new String[0]);
            for (int i = 0; i < folders.length; i++) {
                InputStream in = CalmedexApplication.appContext.getAssets().open("light/" + folders[i] + "/conf.json");
                String json;
                try {
                    json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                } finally {
                    in.close();
                }
                // The id is the filter's 1-based position in that sorted order, not a number from
                // the folder name, so adding a folder can shift the ids of the folders after it.
                TImageFilterInfo info = ParseLightingFilterUtils.parseLightingFilterInfo(new JSONObject(json), i + 1);
                if (info != null && !isExistInfoByResId(info.resId)) {
                    // folderName is the asset folder name, set after parsing and only on filters
                    // that are kept.
                    info.folderName = folders[i];
                    info.setResType(EResType.ASSET);
                    lightList.add(info);
                    addFilterInfo(info);
                }
            }
        } catch (Exception e) {
            // Any failure ends the scan and is logged; filters added before it stay.
            Log.e("TLightingFilterManager", "bundled light filters", e);
        }
    }

    public void archive() {
        // Saves only the downloaded filters, the same set the constructor restores.
        FileManager.getInstance().archiveFilterManger(EOnlineResType.LIGHT_FILTER, new Gson().toJson(netMaterials()));
    }

    public List<TImageFilterInfo> getAllItems() {
        // Returns the live list, not a copy.
        return lightList;
    }

    public TImageFilterInfo getInfoByResId(int resId) {
        for (TImageFilterInfo info : lightList) {
            if (info.resId == resId) {
                return info;
            }
        }
        return null;
    }

    public boolean isExistInfoByResId(int resId) {
        return getInfoByResId(resId) != null;
    }

    public TImageFilterInfo imageFilterInfoWithName(String name) {
        // Looks up by filter name in the base manager's dictionary, which addFilterInfo fills.
        return getmFilterDict().get(name);
    }

    /** Registers a downloaded filter in front (replacing one with its id), saves and broadcasts. */
    public void filterDownloadFinished(Object item) {
        TImageFilterInfo info = (TImageFilterInfo) item;
        info.setResType(EResType.NETWORK);
        TImageFilterInfo old = getInfoByResId(info.resId);
        if (old != null) {
            // The old entry leaves lightList and the base manager's name map and order list, so
            // addFilterInfo below does not leave a stale name behind.
            lightList.remove(old);
            mFilterDict.remove(old.filterName);
            mKeyOderArray.remove(old.filterName);
        }
        // The newest download goes to the front of lightList.
        lightList.add(0, info);
        addFilterInfo(info);
        archive();

        Intent intent = new Intent("ACTION_MATERIAL_ADDED");
        intent.putExtra("TYPE_MATERIAL", OnlineResTypes.typeToString(EOnlineResType.LIGHT_FILTER));
        intent.putExtra("RESID_MATERIAL", info.resId);
        intent.putExtra("DOWNLOAD_STATE", true);
        CalmedexApplication.appContext.sendBroadcast(intent);
    }

    public List<?> netMaterials() {
        List<TImageFilterInfo> list = new ArrayList<TImageFilterInfo>();
        for (TImageFilterInfo info : lightList) {
            if (info.getResType() == EResType.NETWORK) {
                list.add(info);
            }
        }
        return list;
    }

    /** Removes a downloaded filter with its folder, saves the list and broadcasts the removal. */
    public void deleteInfo(TResInfo info) {
        TImageFilterInfo item = getInfoByResId(info.resId);
        // Bundled filters and unknown ids are left unchanged.
        if (item == null || item.getResType() != EResType.NETWORK) {
            return;
        }
        lightList.remove(item);
        mFilterDict.remove(item.filterName);
        mKeyOderArray.remove(item.filterName);
        if (item.folderName != null && item.folderName.length() > 0) {
            // folderName is relative to the light file cache folder.
            File folder = new File(FileManager.getInstance().getLightFileCache().getFolderPath(), item.folderName);
            if (folder.exists()) {
                DensityUtil.deleteFile(folder);
            }
        }
        archive();

        Intent intent = new Intent("ACTION_MATERIAL_REMOVE");
        intent.putExtra("TYPE_MATERIAL", OnlineResTypes.typeToString(EOnlineResType.LIGHT_FILTER));
        CalmedexApplication.appContext.sendBroadcast(intent);
    }
}
