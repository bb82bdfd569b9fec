/*
 * Keeps bitmaps in an in-memory LRU sized in bytes and as compressed files, named by the MD5 of
 * their key, in one directory. getInstance returns one shared instance per absolute directory
 * path, built with the first caller's params. Writes go to both layers, and reads from disk also
 * fill memory. Each layer is active only when enabled, cacheEnabled and its own flag are all true,
 * and whether the memory layer exists is decided once, at construction.
 */
package com.brinedor.comlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * Memory (LRU, sized as a share of the heap) and disk cache of bitmaps by key. One cache per
 * directory name is kept for the process, so screens that come back reuse it.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    public static final String CACHE_DIR = "images";
    /**
     * All these names hold the same "images" value, so any of them picks the same directory and
     * therefore the same shared instance.
     */
    public static final String IMAGE_CACHE_DIR = CACHE_DIR;
    public static final String DEFAULT_DIR_NAME = CACHE_DIR;
    public static final String DEFAULT_CACHE_DIR = CACHE_DIR;
    public static final String CACHE_DIR_NAME = CACHE_DIR;
    public static final String DISK_CACHE_DIR = CACHE_DIR;

    /**
     * Keyed by absolute disk directory path and touched only inside the synchronized getInstance.
     */
    private static final HashMap<String, ImageCache> caches = new HashMap<String, ImageCache>();

    public static class ImageCacheParams {
        public File diskCacheDir;
        /**
         * Byte budget of the memory LRU: 4 MB unless a percent setter replaces it.
         */
        public int memCacheSize = 4 * 1024 * 1024;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        public int compressQuality = 90;
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;
        /** Switches both caches. */
        public boolean enabled = true;
        /**
         * Also required by both caches, alongside enabled.
         */
        public boolean cacheEnabled = true;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = getDiskCacheDir(context, uniqueName);
        }

        /** percent of the heap, between 0.01 and 0.8 */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            // A share of the maximum heap, e.g. 0.25 with a 64 MB heap gives 16 MB; values outside
            // 0.01–0.8 throw before anything changes.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }

        /**
         * This and the next two setters all delegate to setMemCacheSizePercent, with the same
         * bounds.
         */
        public void setMemCachePercent(float percent) {
            setMemCacheSizePercent(percent);
        }

        public void setMemoryCacheSizePercent(float percent) {
            setMemCacheSizePercent(percent);
        }

        public void setCacheSizePercent(float percent) {
            setMemCacheSizePercent(percent);
        }
    }

    public static class CacheParams extends ImageCacheParams {
        public CacheParams(Context context, String uniqueName) {
            super(context, uniqueName);
        }
    }

    private final ImageCacheParams params;
    private LruCache<String, Bitmap> memoryCache;

    private ImageCache(ImageCacheParams params) {
        this.params = params;
        if (memoryEnabled()) {
            memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Entries are weighed by their byte count, so the LRU limit is in bytes,
                    // matching memCacheSize.
                    return bitmap.getByteCount();
                }
            };
        }
    }

    /** The process-wide cache of this directory; the first caller's params set it up. */
    public static synchronized ImageCache getInstance(ImageCacheParams params) {
        // Later calls with other params for the same directory get the existing cache, and their
        // settings are ignored.
        String key = params.diskCacheDir.getAbsolutePath();
        ImageCache cache = caches.get(key);
        if (cache == null) {
            cache = new ImageCache(params);
            caches.put(key, cache);
        }
        return cache;
    }

    private boolean memoryEnabled() {
        return params.enabled && params.cacheEnabled && params.memoryCacheEnabled;
    }

    private boolean diskEnabled() {
        return params.enabled && params.cacheEnabled && params.diskCacheEnabled;
    }

    private File fileFor(String key) {
        try {
            // The MD5 hex digest gives a 32-character file name whatever characters the key holds;
            // if hashing fails, the key's hashCode names the file instead.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) name.append(String.format("%02x", b & 0xff));
            return new File(params.diskCacheDir, name.toString());
        } catch (Exception e) {
            return new File(params.diskCacheDir, String.valueOf(key.hashCode()));
        }
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) return;
        // An existing memory entry for the key is kept rather than replaced.
        if (memoryCache != null && memoryCache.get(key) == null) memoryCache.put(key, bitmap);
        if (!diskEnabled()) return;
        File file = fileFor(key);
        // An existing file is not rewritten, so the first bitmap stored for a key stays on disk.
        if (file.exists()) return;
        boolean ok = false;
        try {
            params.diskCacheDir.mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                ok = bitmap.compress(params.compressFormat, params.compressQuality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            ok = false;
            Log.e(TAG, "addBitmapToCache - " + e);
        } finally {
            // A file left by a failed compress or write is removed, so a later read cannot find a
            // partial image.
            if (!ok) file.delete();
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache == null || key == null ? null : memoryCache.get(key);
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        if (!diskEnabled() || key == null) return null;
        File file = fileFor(key);
        if (!file.exists()) return null;
        Bitmap bitmap = unnamed.BitmapConfigHelper.decodeFile(file.getAbsolutePath(), 0, 0);
        // A disk hit is also put in memory, so the next read for the key is served by
        // getBitmapFromMemCache.
        if (bitmap != null && memoryCache != null) memoryCache.put(key, bitmap);
        return bitmap;
    }

    /** The app's external cache dir when storage is there, else its internal cache dir. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File base = null;
        // External storage is tried when it is mounted or built in; the internal cache dir is used
        // otherwise, or when getExternalCacheDir returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
            base = context.getExternalCacheDir();
        }
        if (base == null) base = context.getCacheDir();
        return new File(base, uniqueName);
    }

    public static boolean isExternalStorageRemovable() {
        // Before Gingerbread, external storage is treated as removable, since
        // Environment.isExternalStorageRemovable does not exist there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD || Environment.isExternalStorageRemovable();
    }

    public static long getUsableSpace(File path) {
        StatFs stats = new StatFs(path.getPath());
        // Bytes free to the app on the file system that holds path.
        return stats.getAvailableBytes();
    }
}
