package com.calmedex.ResourceOnlineLibrary.compose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A magazine/poster template: its size in template units, background and foreground, the photo
 * slots and the decorations. Bundled templates name asset paths under folderName, downloaded
 * ones files in their folder.
 */
public class TPhotoComposeInfo extends TResInfo {
    /** Template units to screen pixels, set by the compose view that lays a template out. */
    public static float scale = 1.0f;

    public int width;
    public int height;
    public int imageCount;
    public int typeId;
    public int backgroundColor;
    public int foregroundColor;
    public String backgoundImagePath;
    public String foregroundImagePath;
    public ArrayList<TPhotoMaskInfo> photoMaskInfoArray = new ArrayList<TPhotoMaskInfo>();
    public ArrayList<TDecorateInfo> decorateInfoArray = new ArrayList<TDecorateInfo>();
    public boolean isOnline;
    public boolean isDownloading;
    /** A tile that links elsewhere (the partner app's ad tile) rather than a template. */
    public boolean isLinkInfo;
    public boolean isHFlip;
    public boolean isVFlip;
    public boolean isUpdate;
    public int rid;
    public int useCount;

    public ObroRaType magType() {
        return getObroRaType(this);
    }

    /** The mark of this template in the list of deleted or hidden templates. */
    public String getDeleteTag() {
        return "[" + resId + "]";
    }

    public static ObroRaType getObroRaType(TPhotoComposeInfo info) {
        if (info.width == info.height) {
            return ObroRaType.SQ_LIB_SIZE_TYPE;
        }
        return info.width > info.height ? ObroRaType.LANDSCAPE_LIB_SIZE_TYPE : ObroRaType.RECT_LIB_SIZE_TYPE;
    }

    public static float getScaledValue(float value) {
        return value * scale;
    }

    public static RectF getScaledRect(RectF rect) {
        return new RectF(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
    }

    /** A picture of the template by its relative path; null if it can't be read. */
    public Bitmap getBitmapByPath(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        try {
            String relative = folderName == null ? path : folderName + "/" + path;
            if (getResType() == EResType.ASSET) {
                InputStream in = CalmedexApplication.appContext.getAssets().open(relative);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            return BitmapFactory.decodeFile(new File(path).isAbsolute() ? path : relative);
        } catch (Exception e) {
            return null;
        }
    }
}
