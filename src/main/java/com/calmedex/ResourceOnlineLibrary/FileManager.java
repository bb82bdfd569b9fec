/*
 * Maps each online resource kind to its own directory under the app-private "onlineRes" directory,
 * and keeps the managers' JSON lists as per-kind files under the app-private "archive" directory.
 * Every path hangs off the application context held by CalmedexApplication, so that context must
 * be set before the singleton is used. An archive write replaces the whole file and a null payload
 * deletes it. Reads give back the stored text, and I/O errors are logged rather than thrown.
 */
package com.calmedex.ResourceOnlineLibrary;

import android.content.Context;
import android.util.Log;

import com.calmedex.application.CalmedexApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Where downloaded resources live: one cache directory per resource kind, under the app-private
 * "onlineRes" directory, and the archives in which the managers keep their lists as JSON.
 */
public class FileManager {

    private static final String TAG = "FileManager";
    private static FileManager instance;

    /**
     * Creates the one shared instance lazily; synchronized so two threads calling at the same
     * moment cannot build two instances.
     */
    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    private static Context context() {
        return CalmedexApplication.appContext;
    }

    public FileCache getBorderFileCache() {
        return getFileCache(EOnlineResType.BORDER);
    }

    public FileCache getFreeStyleFileCache() {
        return getFileCache(EOnlineResType.FREE_COLLAGE_STYLE);
    }

    public FileCache getFreeRectStyleFileCache() {
        return getFileCache(EOnlineResType.FREE_RECT_COLLAGE_STYLE);
    }

    public FileCache getLightFileCache() {
        return getFileCache(EOnlineResType.LIGHT_FILTER);
    }

    public FileCache getFilterFileCache() {
        return getFileCache(EOnlineResType.COMMON_FILTER);
    }

    public FileCache getTagFileCache() {
        return getFileCache(EOnlineResType.TAG);
    }

    /** The cache directory of one resource kind. */
    public FileCache getFileCache(EOnlineResType type) {
        // Each call rebuilds the path and runs mkdirs, whose result is ignored. A directory that
        // already exists is left as it is, and each call wraps the same path in a new FileCache.
        File dir = new File(context().getDir("onlineRes", Context.MODE_PRIVATE), dirName(type));
        dir.mkdirs();
        return new FileCache(dir.getAbsolutePath());
    }

    private static String dirName(EOnlineResType type) {
        switch (type) {
            case BORDER:
                return "border";
            case FREE_COLLAGE_STYLE:
                return "freeStyle";
            case FREE_RECT_COLLAGE_STYLE:
                return "freeRectStyle";
            case LIGHT_FILTER:
                return "light";
            case COMMON_FILTER:
                return "filter";
            // TAG kinds use "tagtag". Kinds without a case fall back to their enum name in lower
            // case, so PIP_SCENE becomes "pip_scene".
            case TAG:
                return "tagtag";
            default:
                return type.name().toLowerCase();
        }
    }

    /** Deletes one downloaded file (by file name) from the cache of the given kind. */
    public boolean deleteOnlineBitmapRes(EOnlineResType type, String fileName) {
        File file = new File(getFileCache(type).getPath(), fileName);
        // Returns false both when the file isn't there and when the delete fails; the
        // short-circuit skips delete for a missing file.
        return file.exists() && file.delete();
    }

    public void archiveFilterManger(EOnlineResType type, String json) {
        write(archiveFile(type, "FilterManger"), json);
    }

    public Object unarchiveFilterManger(EOnlineResType type) {
        return read(archiveFile(type, "FilterManger"));
    }

    public void deleteArchiveFilterManger(EOnlineResType type) {
        archiveFile(type, "FilterManger").delete();
    }

    public void archiveKeyFilterManger(EOnlineResType type, String json) {
        write(archiveFile(type, "KeyFilterManger"), json);
    }

    public Object unarchiveKeyFilterManger(EOnlineResType type) {
        return read(archiveFile(type, "KeyFilterManger"));
    }

    public void deleteArchiveKeyFilterManger(EOnlineResType type) {
        archiveFile(type, "KeyFilterManger").delete();
    }

    private File archiveFile(EOnlineResType type, String kind) {
        File dir = context().getDir("archive", Context.MODE_PRIVATE);
        // BORDER with "FilterManger", for example, gives BORDER_FilterManger.json, so each kind
        // has its own pair of archives.
        return new File(dir, type.name() + "_" + kind + ".json");
    }

    private static void write(File file, String data) {
        // A null payload clears the archive, so a later unarchive returns null exactly as if
        // nothing had ever been saved.
        if (data == null) {
            file.delete();
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "archive " + file, e);
        } finally {
            close(out);
        }
    }

    /** Returns the archived text, or null when there is none. */
    private static String read(File file) {
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file's length at this moment. The loop stops at end of
            // stream or when the buffer is full, and only the off bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "unarchive " + file, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Close failures are swallowed so they cannot replace the caller's result or its logged error.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A cache directory; callers name its path getPath, getFolderPath, getDirectoryPath, getCachePath or a. */
    public static class FileCache {
        /**
         * All four getters return this same string unchanged.
         */
        private final String path;

        public FileCache(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public String getFolderPath() {
            return path;
        }

        public String getDirectoryPath() {
            return path;
        }

        public String getCachePath() {
            return path;
        }
    }
}
