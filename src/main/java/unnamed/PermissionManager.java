/*
 * Keeps one catalogue of sticker types, each with its VideoStickerInfo entries. On the first
 * getInstance it is filled from a bundled asset list, and later from a server list fetched on a
 * background thread. Every list goes through addTypes, which reuses a type that has the same
 * typeId and skips any sticker whose resId is already known, so bundled entries come first and
 * keep their place. Bundled stickers read their config from an asset folder copied into app
 * storage. Server stickers stay needLoad until a config.json shows up in their install folder,
 * which readInstalled and reloadStickerById check.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.brinedor.tiezhicam.VideoStickerInfo;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TResInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The video sticker catalogue. Bundled types and stickers come from assets/videosticker/stickers.json;
 * request() adds the server's list (videosticker/list.json on the materials CDN), whose stickers
 * need loading until their folder is installed under files/videosticker/<resId>.
 */
public class PermissionManager {
    private static final String TAG = "PermissionManager";
    /**
     * Created lazily. Because the getter is synchronized, the bundled load runs once, before any
     * caller gets the instance.
     */
    private static PermissionManager instance;

    /**
     * Kept in insertion order: bundled types first, then server types not seen before, each added
     * at the end. addTypes and findSticker change or scan it while holding the instance lock.
     */
    public final ArrayList<StickerTypeInfo> stickerTypes = new ArrayList<StickerTypeInfo>();
    private StickerTypeInfo singleStickerType;
    private StickerGroupInfo currentGroup;
    private boolean allowFilterOutput;

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
            instance.loadBundled(CalmedexApplication.appContext);
        }
        return instance;
    }

    /**
     * For example, resId 12 maps to <filesDir>/videosticker/12. Only the path is built here; no
     * folder is created.
     */
    public static File getInstallDir(Context context, int resId) {
        return new File(new File(context.getFilesDir(), "videosticker"), String.valueOf(resId));
    }

    /** Fetches the server's sticker list in the background (the start screen calls this). */
    public void request(final Context context) {
        // Runs the network fetch off the caller's thread. Its boolean result is dropped, so a
        // failure shows only in the log.
        new Thread(new Runnable() {
            public void run() {
                loadOnlineList(context);
            }
        }).start();
    }

    /**
     * Returns false on any exception: network, non-200 status, or a JSON shape error. addTypes
     * adds entries as it parses, so stickers merged before the failure stay in the catalogue.
     */
    public boolean loadOnlineList(Context context) {
        try {
            String json = readUrl(MaterialUrls.getCdnUrl() + "/videosticker/list.json");
            addTypes(new JSONObject(json).getJSONArray("types"), false);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "sticker list: " + e);
            return false;
        }
    }

    static String readUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second limits for both connecting and reading, so a stalled server ends the fetch
        // with an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status except 200 throws, including other 2xx codes.
            if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } finally {
            // Runs on success and on failure alike, so the connection is always released.
            connection.disconnect();
        }
    }

    /**
     * Reads in 8 KB chunks until read returns no more bytes, then closes the stream itself;
     * callers pass streams they never close. For example, 20,000 bytes arrive as 8192, 8192 and
     * 3616.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    /**
     * On failure the error is only logged, and the catalogue starts with no bundled stickers.
     */
    private void loadBundled(Context context) {
        try {
            String json = new String(readAll(context.getAssets().open("videosticker/stickers.json")), "UTF-8");
            addTypes(new JSONObject(json).getJSONArray("types"), true);
        } catch (Exception e) {
            Log.e(TAG, "bundled stickers: " + e);
        }
    }

    /**
     * Synchronized so the background server merge cannot interleave with lookups. A type that
     * already exists keeps its first name and icon. Required fields (typeId, stickers, resId,
     * icon, dir, zip) throw when missing, which stops the rest of the array; optional text fields
     * default to an empty string.
     */
    private synchronized void addTypes(JSONArray types, boolean bundled) throws Exception {
        for (int i = 0; i < types.length(); i++) {
            JSONObject t = types.getJSONObject(i);
            StickerTypeInfo type = findType(t.getInt("typeId"));
            if (type == null) {
                type = new StickerTypeInfo();
                type.typeId = t.getInt("typeId");
                type.name = t.optString("name");
                type.icon = t.optString("icon");
                stickerTypes.add(type);
            }
            JSONArray stickers = t.getJSONArray("stickers");
            for (int j = 0; j < stickers.length(); j++) {
                JSONObject s = stickers.getJSONObject(j);
                // A resId seen in any type, bundled or online, is never added twice.
                if (findSticker(s.getInt("resId")) != null) continue;
                VideoStickerInfo info = new VideoStickerInfo();
                info.typeId = type.typeId;
                info.resId = s.getInt("resId");
                info.name = s.optString("name");
                info.actionTips_en = s.optString("tip_en");
                // optString with a fallback returns the English tip when tip_cn or tip_tw is
                // missing.
                info.actionTips_cn = s.optString("tip_cn", info.actionTips_en);
                info.actionTips_tw = s.optString("tip_tw", info.actionTips_en);
                info.isLocal = bundled;
                if (bundled) {
                    info.icon = s.getString("icon");
                    // A dir beginning with "assets/" is copied out of the APK first; any other
                    // path is read as it is.
                    loadConfig(info, s.getString("dir"));
                } else {
                    info.icon = s.getString("icon");
                    info.dlUrl = s.getString("zip");
                    info.needLoad = true;
                    // A sticker downloaded on an earlier run is picked up here, so it does not
                    // start as needLoad.
                    readInstalled(info);
                }
                type.stickers.add(info);
            }
        }
    }

    /** Reads an installed sticker's config; when its folder is there it no longer needs loading. */
    private void readInstalled(VideoStickerInfo info) {
        File dir = getInstallDir(CalmedexApplication.appContext, info.resId);
        // The presence of config.json counts as the installed marker. icon.png is optional, and
        // when present it replaces the server icon URL with a local path.
        if (new File(dir, "config.json").exists()) {
            loadConfig(info, dir.getPath());
            if (new File(dir, "icon.png").exists()) info.icon = new File(dir, "icon.png").getPath();
            info.needLoad = false;
        }
    }

    private void loadConfig(VideoStickerInfo info, String dir) {
        try {
            String folder = dir;
            // For example, "assets/videosticker/s1" becomes asset dir "videosticker/s1", copied to
            // <filesDir>/videosticker/s1.
            if (dir.startsWith("assets/")) {
                folder = copyAssetFolder(dir.substring("assets/".length()));
            }
            String json = new String(readAll(new FileInputStream(new File(folder, "config.json"))), "UTF-8");
            info.baseInfo = StickerConfig.fromJson(new JSONObject(json), folder);
        } catch (Exception e) {
            // On failure baseInfo is left unset and the sticker stays in the list.
            Log.e(TAG, "sticker config " + dir + ": " + e);
        }
    }

    /**
     * Copies only the entries listed directly under assetDir. A file that already exists is kept,
     * not refreshed.
     */
    private String copyAssetFolder(String assetDir) throws IOException {
        Context context = CalmedexApplication.appContext;
        File out = new File(context.getFilesDir(), assetDir);
        out.mkdirs();
        for (String name : context.getAssets().list(assetDir)) {
            File target = new File(out, name);
            if (target.exists()) continue;
            FileOutputStream fos = new FileOutputStream(target);
            boolean done = false;
            try {
                fos.write(readAll(context.getAssets().open(assetDir + "/" + name)));
                fos.close();
                done = true;
            } finally {
                // A write that fails midway deletes the partial file, so the next run copies it
                // again instead of skipping it.
                if (!done) {
                    target.delete();
                    fos.close();
                }
            }
        }
        return out.getPath();
    }

    /**
     * Not synchronized itself. It is only called from addTypes, which already holds the lock.
     */
    private StickerTypeInfo findType(int typeId) {
        for (StickerTypeInfo type : stickerTypes) {
            if (type.typeId == typeId) return type;
        }
        return null;
    }

    /**
     * Linear scan across all types. Returns the first match, or null for an unknown id.
     */
    private synchronized VideoStickerInfo findSticker(int resId) {
        for (StickerTypeInfo type : stickerTypes) {
            for (VideoStickerInfo info : type.stickers) {
                if (info.resId == resId) return info;
            }
        }
        return null;
    }

    public TResInfo getStickerById(int resId) {
        return findSticker(resId);
    }

    public VideoStickerInfo getSticker(int resId) {
        return findSticker(resId);
    }

    /** Re-reads a sticker after its download, so it carries the installed config and icon. */
    public TResInfo reloadStickerById(int resId) {
        VideoStickerInfo info = findSticker(resId);
        if (info != null && info.needLoad) {
            readInstalled(info);
        }
        return info;
    }

    public StickerTypeInfo getSingleStickerType() {
        return singleStickerType;
    }

    public boolean getAllowFilterOutput() {
        return allowFilterOutput;
    }

    public StickerGroupInfo getCurrentGroup() {
        return currentGroup;
    }
}
