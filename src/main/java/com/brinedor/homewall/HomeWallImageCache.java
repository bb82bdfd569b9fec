/*
 * Stores image bytes as files under a named subdirectory of the app's external files directory,
 * falling back to its internal cache directory, and reads them back. Each file path is the root
 * directory plus a slash plus the given URL string, used as it stands. get, put, remove and
 * isExistTAdImage are synchronized on the instance. When no root directory could be resolved, they
 * return null or false, or do nothing. Separately, the class remembers one image URL for
 * case-insensitive comparison.
 */
package com.brinedor.homewall;

import android.content.Context;
import android.util.Log;

import com.brinedor.ad.StaticFlurryEvent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture cache category, storing images as files
 */
public class HomeWallImageCache {

    private String rootDir;
    /**
     * Holds only one URL; each setImagUrl call replaces the previous one, and it is null until the
     * first call.
     */
    private String imageUrlString = null;
    public void setImagUrl(String url) {
        imageUrlString = url;
    }
    /**
     * Returns false when nothing has been set; otherwise compares ignoring case, so "A.PNG"
     * matches "a.png".
     */
    public boolean isImageUrlExist(String url) {
        if(imageUrlString != null) {
            return imageUrlString.equalsIgnoreCase(url);
        }
        return false;
    }


	public HomeWallImageCache(Context context, String dir) {
		rootDir = createRootDir(context, dir);
	}

    /**
     * getExternalFilesDir may return null when external storage is unavailable; file.exists() then
     * throws NullPointerException, which the catch handles by switching to getCacheDir.
     */
    protected String createRootDir(Context pContext, String dirName) {
        String rootPath = null;
        Context mContext = pContext.getApplicationContext();
        try {
            File file = mContext.getExternalFilesDir(null);
            if (!file.exists()) {
                file.mkdir();
            }
            rootPath = file.getAbsolutePath();
        } catch (Exception e) {
            StaticFlurryEvent.logThrowable(e);
            File file = mContext.getCacheDir();
            if (file != null) {
                rootPath = file.getAbsolutePath();
            }
        }

        // rootPath stays null only if both lookups fail, and a null root makes every later cache
        // operation a no-op or a miss.
        if (rootPath != null) {
            rootPath += "/" + dirName;
            File dirFile = new File(rootPath);
            dirFile.mkdirs();
        }

        return rootPath;
    }


    public synchronized void remove(String urlString) {
        if (rootDir != null) {
            File cacheFile = new File(getImageFileName(urlString));
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        }
    }

    public synchronized Boolean isExistTAdImage(String urlString) {
        if (rootDir == null) {
            return false;
        }

        return new File(getImageFileName(urlString)).exists();

    }

    /**
     * For example, rootDir "/files/homewall" and "a.png" give "/files/homewall/a.png". The result
     * is the empty string when rootDir is null, which callers check for.
     */
    private String getImageFileName(String urlString) {
        String file = "";
        if (rootDir != null) {
            file = rootDir + "/" + urlString;
        }
        return file;
    }



    public synchronized byte[] get(String url) {
        Log.v("HomeWall Image fileName", getImageFileName(url));
        byte[] data = null;
        String filename = getImageFileName(url);
        // The name is never null here; an empty name means no root directory, which is treated as
        // a cache miss.
        if(filename == null || filename.length() == 0){
            return data;
        }

        File file = new File(getImageFileName(url));
        BufferedInputStream input = null;
        ByteArrayOutputStream output = null;
        try {
            // A missing file returns null, the same value returned on a read error, so callers
            // cannot tell the two apart.
            if (!file.exists()) {
                return null;
            }

            input = new BufferedInputStream(new FileInputStream(file));
            output = new ByteArrayOutputStream();

            byte[] b = new byte[4096];
            int length;
            while ((length = input.read(b)) != -1) {
                output.write(b, 0, length);
            }

            // data is only assigned after the whole file has been read, so an IOException midway
            // leaves it null rather than partial.
            data = output.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            StaticFlurryEvent.logThrowable(e);
        } catch (IOException e) {
            e.printStackTrace();
            StaticFlurryEvent.logThrowable(e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                StaticFlurryEvent.logThrowable(e);
            }

            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                StaticFlurryEvent.logThrowable(e);
            }

        }

        return data;

    }

    /**
     * Writes the whole array, replacing any existing file because FileOutputStream truncates it.
     * IOExceptions are logged and swallowed, so the caller is not told whether the write
     * succeeded.
     */
    public synchronized void put(String url, byte[] data) {
        String filename = getImageFileName(url);
        if(filename == null || filename.length() == 0){
            return;
        }
        File file = new File(getImageFileName(url));
        Log.v("Homewall Image fileName", getImageFileName(url));
        try {
            file.createNewFile();
            FileOutputStream fos;
            fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        StaticFlurryEvent.logThrowable(e);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            StaticFlurryEvent.logThrowable(e);
        }
    }
}
