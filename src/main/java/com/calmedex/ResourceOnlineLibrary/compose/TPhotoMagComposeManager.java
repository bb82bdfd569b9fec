/*
 * Keeps one in-memory list of magazine and poster templates. At construction it is filled from the
 * bundled asset folders first and then from the downloaded folders named in the MAG_MASK_INFO
 * archive, so a download whose id a bundled template already has is not loaded twice. Each
 * conf.json goes through parse, which builds a TPhotoComposeInfo with its photo slots and
 * decorations; bundled ones are marked ASSET and downloaded ones NETWORK. Queries filter that
 * list, and downloads and deletions change it under the manager's lock. Deleting and hiding are
 * also recorded as bracketed id tags in one preference string, and after a deletion the downloaded
 * folders are saved back to the archive.
 */
package com.calmedex.ResourceOnlineLibrary.compose;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.model.res.EResType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The installed magazine/poster templates: the bundled ones (assets mag/<folder>/conf.json) and
 * the downloaded ones (a folder with conf.json each, listed in the MAG_MASK_INFO archive).
 */
public class TPhotoMagComposeManager {
    /**
     * Asset folder that holds one subfolder per bundled template.
     */
    private static final String ASSET_DIR = "mag";
    /**
     * Preference key of the string of delete tags, for example "[3][7]" after templates 3 and 7
     * were deleted or hidden.
     */
    private static final String DELETED_KEY = "mag_deleted_ids";
    private final Context context;
    /**
     * Shared by every query and change; access to it goes through synchronized methods or blocks
     * on this manager.
     */
    private final List<TPhotoComposeInfo> infos = new ArrayList<TPhotoComposeInfo>();

    public TPhotoMagComposeManager(Context context) {
        this.context = context;
        // Bundled templates load first, so loadDownloaded skips any downloaded folder whose id a
        // bundled template already has.
        loadBundled();
        loadDownloaded();
    }

    private void loadBundled() {
        try {
            // list returns the names below mag; a null result means there is nothing to load.
            String[] entries = context.getAssets().list(ASSET_DIR);
            if (entries == null) {
                return;
            }
            // some asset managers list the files below too ("poster30/conf.json"): keep the folders
            java.util.Set<String> folders = new java.util.LinkedHashSet<String>();
            // Taking the part before the first slash turns both "poster30" and
            // "poster30/conf.json" into "poster30", and the set keeps each folder once, in listing
            // order.
            for (String entry : entries) {
                folders.add(entry.split("/")[0]);
            }
            for (String folder : folders) {
                try {
                    // The folder name passed to parse is the asset path mag/<folder>, which
                    // getBitmapByPath later puts in front of each image path when it opens the
                    // asset.
                    InputStream in = context.getAssets().open(ASSET_DIR + "/" + folder + "/conf.json");
                    TPhotoComposeInfo info = parse(new JSONObject(readAll(in)), ASSET_DIR + "/" + folder);
                    if (info != null) {
                        info.setResType(EResType.ASSET);
                        infos.add(info);
                    }
                } catch (Exception e) {
                    // this folder has no usable conf.json; the others still load
                }
            }
        } catch (Exception e) {
            // no bundled templates
        }
    }

    private void loadDownloaded() {
        // The archive holds the JSON array of absolute folder paths that archive writes; null
        // means nothing was saved yet.
        Object archived = FileManager.getInstance().unarchiveFilterManger(EOnlineResType.MAG_MASK_INFO);
        if (archived == null) {
            return;
        }
        try {
            // String.valueOf avoids a cast, but the text must still parse as a JSON array, or the
            // catch leaves the downloaded list empty.
            JSONArray folders = new JSONArray(String.valueOf(archived));
            for (int i = 0; i < folders.length(); i++) {
                // A folder without a readable conf.json gives null and is left out; the next
                // archive call then drops it from the saved list.
                TPhotoComposeInfo info = loadFolder(new File(folders.getString(i)));
                if (info != null && !isExistedByResId(info.resId)) {
                    infos.add(info);
                }
            }
        } catch (Exception e) {
            // a damaged archive lists nothing
        }
    }

    /** A downloaded template from its unpacked folder; null without a readable conf.json. */
    public static TPhotoComposeInfo loadFolder(File folder) {
        try {
            // readAll closes the file stream; the absolute folder path becomes folderName, so
            // relative image paths resolve against that folder and deleteInfo can remove it.
            TPhotoComposeInfo info = parse(new JSONObject(readAll(new FileInputStream(new File(folder, "conf.json")))),
                    folder.getAbsolutePath());
            if (info != null) {
                info.setResType(EResType.NETWORK);
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * conf.json: id, name, icon, width, height, imageCount, typeId, backgroundColor,
     * foregroundColor ("#AARRGGBB"), backgroundImage, foregroundImage, masks[{frame:[x,y,w,h],
     * filter, backFilter, pip}], decorations[{type, frame, rotation, text, font, fontSize,
     * textColor, textAlignment (0 left, 1 centre, 2 right), fontMaxCount, lines, editable,
     * movable, bold, italic, shadow, image, gif}].
     */
    public static TPhotoComposeInfo parse(JSONObject json, String folderName) {
        // A missing or non-positive id rejects the whole template, since resId is how templates
        // are found, replaced and tagged as deleted.
        if (json == null || json.optInt("id") <= 0) {
            return null;
        }
        TPhotoComposeInfo info = new TPhotoComposeInfo();
        info.resId = json.optInt("id");
        info.name = json.optString("name", String.valueOf(info.resId));
        info.folderName = folderName;
        // Only the icon gets the folder prefix here; background, foreground and decoration images
        // stay relative and are resolved through folderName when loaded.
        info.icon = json.has("icon") ? folderName + "/" + json.optString("icon") : null;
        // Missing sizes default to 600 by 600, which magType reports as square.
        info.width = json.optInt("width", 600);
        info.height = json.optInt("height", 600);
        info.imageCount = json.optInt("imageCount", 1);
        info.typeId = json.optInt("typeId");
        // A missing or unparseable colour falls back to white for the background and transparent
        // for the foreground.
        info.backgroundColor = color(json.optString("backgroundColor", null), Color.WHITE);
        info.foregroundColor = color(json.optString("foregroundColor", null), Color.TRANSPARENT);
        info.backgoundImagePath = json.optString("backgroundImage", null);
        info.foregroundImagePath = json.optString("foregroundImage", null);
        JSONArray masks = json.optJSONArray("masks");
        // The null test sits in the loop condition, so a template without masks simply gets no
        // photo slots.
        for (int i = 0; masks != null && i < masks.length(); i++) {
            JSONObject m = masks.optJSONObject(i);
            TPhotoMaskInfo mask = new TPhotoMaskInfo();
            mask.backgroundFrame = frame(m.optJSONArray("frame"));
            mask.filterName = m.optString("filter", null);
            mask.backFilterName = m.optString("backFilter", null);
            mask.isPIP = m.optBoolean("pip");
            info.photoMaskInfoArray.add(mask);
        }
        JSONArray decorations = json.optJSONArray("decorations");
        for (int i = 0; decorations != null && i < decorations.length(); i++) {
            JSONObject d = decorations.optJSONObject(i);
            TDecorateInfo deco = new TDecorateInfo();
            // owner lets the decoration load its images through this template's folder.
            deco.owner = info;
            deco.type = d.optInt("type");
            deco.frame = frame(d.optJSONArray("frame"));
            deco.rotation = (float) d.optDouble("rotation", 0);
            deco.text = d.optString("text", null);
            deco.fontFamily = d.optString("font", null);
            // Defaults when a key is absent: font size 24, one line, black text; the flags default
            // to false, so a decoration is fixed and not editable unless the file says otherwise.
            deco.fontSize = (float) d.optDouble("fontSize", 24);
            deco.fontMaxCount = d.optInt("fontMaxCount");
            deco.textColor = color(d.optString("textColor", null), Color.BLACK);
            deco.lines = d.optInt("lines", 1);
            deco.textAlignment = d.optInt("textAlignment");
            deco.editable = d.optBoolean("editable");
            deco.movable = d.optBoolean("movable");
            deco.isBold = d.optBoolean("bold");
            deco.isItalic = d.optBoolean("italic");
            deco.isShadow = d.optBoolean("shadow");
            deco.imagePath = d.optString("image", null);
            deco.dynamicGifPath = d.optString("gif", null);
            info.decorateInfoArray.add(deco);
        }
        return info;
    }

    /**
     * Turns [x, y, w, h] into a rectangle by its corners: [10, 20, 100, 50] gives left 10, top 20,
     * right 110, bottom 70. Fewer than four numbers give null.
     */
    private static RectF frame(JSONArray a) {
        if (a == null || a.length() < 4) {
            return null;
        }
        float x = (float) a.optDouble(0), y = (float) a.optDouble(1);
        return new RectF(x, y, x + (float) a.optDouble(2), y + (float) a.optDouble(3));
    }

    private static int color(String value, int fallback) {
        try {
            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
            // IllegalArgumentException on others, which maps to the fallback.
            return value == null ? fallback : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Reads the stream to its end in 4 KB chunks, decodes the bytes as UTF-8 and closes the stream
     * even when reading fails.
     */
    private static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public synchronized boolean isExistedByResId(int resId) {
        return getComposeInfoByResId(resId) != null;
    }

    public synchronized TPhotoComposeInfo getComposeInfoByResId(int resId) {
        // Linear scan that returns the first template with the id, or null.
        for (TPhotoComposeInfo info : infos) {
            if (info.resId == resId) {
                return info;
            }
        }
        return null;
    }

    /** Installed templates for imageCount photos; posters only when withPoster. */
    public synchronized List<TPhotoComposeInfo> getInfosByImageCountWithPoster(int imageCount, boolean withPoster) {
        List<TPhotoComposeInfo> result = new ArrayList<TPhotoComposeInfo>();
        for (TPhotoComposeInfo info : infos) {
            // Example: with imageCount 2 and withPoster false, a two-photo template of type
            // KRES_POSTER is left out, while a two-photo template of any other type is kept.
            if (info.imageCount == imageCount
                    && (withPoster || info.typeId != com.obrora.activity.library.model.TResTypeManager.KRES_POSTER)) {
                result.add(info);
            }
        }
        return result;
    }

    /** Registers a downloaded template; one already there under its id is replaced. */
    public synchronized void MagInfoDownloadFinished(TPhotoComposeInfo info) {
        // Removing the old entry first keeps ids unique; the new template goes to the front so it
        // lists first.
        TPhotoComposeInfo old = getComposeInfoByResId(info.resId);
        if (old != null) {
            infos.remove(old);
        }
        info.isDownloading = false;
        infos.add(0, info);
        // Clearing the delete tag makes a re-downloaded template show again after an earlier
        // deletion.
        setDeleted(info, false);
    }

    /** Installed templates of the library: the bundled ones that were not hidden. */
    public synchronized List<TPhotoComposeInfo> getLocalComposeInfos(com.obrora.common.CollageType type) {
        List<TPhotoComposeInfo> result = new ArrayList<TPhotoComposeInfo>();
        String deleted = getDeleteAndHideInfoIds();
        for (TPhotoComposeInfo info : infos) {
            // Only bundled templates qualify; the brackets in the tags keep "[5]" from matching
            // inside "[15]".
            if (info.getResType() == EResType.ASSET && !deleted.contains(info.getDeleteTag())) {
                result.add(info);
            }
        }
        return result;
    }

    /** The downloaded templates. */
    public synchronized List<TPhotoComposeInfo> getAllOnlineInfos() {
        List<TPhotoComposeInfo> result = new ArrayList<TPhotoComposeInfo>();
        for (TPhotoComposeInfo info : infos) {
            if (info.getResType() == EResType.NETWORK) {
                result.add(info);
            }
        }
        return result;
    }

    /** Link tiles kept by the manager; none is installed here. */
    public synchronized List<TPhotoComposeInfo> getLinkComposeInfos() {
        List<TPhotoComposeInfo> result = new ArrayList<TPhotoComposeInfo>();
        for (TPhotoComposeInfo info : infos) {
            // parse leaves isLinkInfo false, so only templates that had it set before being added
            // appear here.
            if (info.isLinkInfo) {
                result.add(info);
            }
        }
        return result;
    }

    /** The delete tags of the templates the user deleted or hid, one after another. */
    public String getDeleteAndHideInfoIds() {
        // Gives an empty string when nothing was ever deleted or hidden.
        return unnamed.PreferenceHelper.getPreferences().getString(DELETED_KEY, "");
    }

    private void setDeleted(TPhotoComposeInfo info, boolean deleted) {
        // Removing the tag before appending it keeps each tag at most once: from "[3][7]",
        // deleting 7 again gives "[3][7]" and restoring it gives "[3]".
        String ids = getDeleteAndHideInfoIds().replace(info.getDeleteTag(), "");
        unnamed.PreferenceHelper.getPreferences().edit().putString(DELETED_KEY, deleted ? ids + info.getDeleteTag() : ids).apply();
    }

    /** The types of the given templates, in the type manager's order. */
    public List<com.obrora.activity.library.model.TResType> getInfoTypesSortByInfos(List<TPhotoComposeInfo> list) {
        List<com.obrora.activity.library.model.TResType> result = new ArrayList<com.obrora.activity.library.model.TResType>();
        // The outer loop over the type manager's types fixes the order, and the break adds each
        // type once however many templates share it; types with no template are left out.
        for (com.obrora.activity.library.model.TResType type : com.obrora.activity.library.model.TResTypeManager.instance().getTypes()) {
            for (TPhotoComposeInfo info : list) {
                if (info.typeId == type.typeId) {
                    result.add(type);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Deletes a template: a downloaded one loses its folder and its entry, a bundled one is hidden.
     * Either way it is marked deleted, so the server's copy no longer shows in its type's tab.
     */
    public void deleteInfo(TPhotoComposeInfo info) {
        // Looks up the installed instance, since the argument may be another object with the same
        // id; an unknown id does nothing.
        TPhotoComposeInfo installed = getComposeInfoByResId(info.resId);
        if (installed == null) {
            return;
        }
        if (installed.getResType() == EResType.NETWORK) {
            // Only the list change holds the lock; the files are deleted outside it, and archive
            // takes the lock again for its own snapshot.
            synchronized (this) {
                infos.remove(installed);
            }
            // For a downloaded template, folderName is the absolute folder path set by loadFolder.
            deleteFiles(new File(installed.folderName));
            archive();
        }
        // A bundled template keeps its list entry and is only tagged, which is enough for
        // getLocalComposeInfos to stop listing it.
        setDeleted(installed, true);
    }

    /**
     * Children go first because File.delete does not remove a directory that still has content; a
     * plain file has null children and is deleted at once.
     */
    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteFiles(children[i]);
        }
        file.delete();
    }

    /** Saves the list of downloaded template folders on a worker thread. */
    public void asynArchive() {
        // Each call starts a new thread; archive copies the folder list under the lock, so the
        // list can keep changing meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                archive();
            }
        }).start();
    }

    private void archive() {
        // Collects only downloaded folders; bundled templates are read from the assets on every
        // start and need no saving.
        final JSONArray folders = new JSONArray();
        synchronized (this) {
            for (TPhotoComposeInfo info : infos) {
                if (info.getResType() == EResType.NETWORK) {
                    folders.put(info.folderName);
                }
            }
        }
        // Written outside the lock; this array is what loadDownloaded reads on the next start.
        FileManager.getInstance().archiveFilterManger(EOnlineResType.MAG_MASK_INFO, folders.toString());
    }
}
