package com.calmedex.imagelib.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

import java.io.InputStream;

/**
 * A filter of a filter catalogue: the name the renderer knows it by and its icon.
 */
public class TImageFilterInfo extends TResInfo {
    public String filterName;
    public String iconUrl;

    // Lighting filters: the frame image blended over the photo, and how.
    public String filterIconName;
    public String frameIconUrl;
    public String frameUrl;
    public float opacity = 1.0f;
    public boolean stretch;
    public int BlendMode;
    /** Name an ad campaign shows for the filter (filterName is the filter applied). */
    public String adFilterName;
    public boolean isDownloading;

    /** The frame image: a file of the filter's folder in the light cache once downloaded, else an asset. */
    public Bitmap getFrameBitmap() {
        if (frameUrl == null || frameUrl.length() == 0) {
            return null;
        }
        try {
            if (getResType() == EResType.NETWORK) {
                return BitmapFactory.decodeFile(FileManager.getInstance().getLightFileCache().getFolderPath()
                        + "/" + folderName + "/" + frameUrl);
            }
            InputStream in = CalmedexApplication.appContext.getAssets().open(frameUrl);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

}
