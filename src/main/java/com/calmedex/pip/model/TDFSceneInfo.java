/*
 * Holds a picture-in-picture scene's data and loads its mask and cover images. Both getters go
 * through loadBitmap, which reads from the assets or, for a NETWORK scene, from a file that
 * getFilePath resolves under folderName. folderName must be set before a downloaded scene's
 * relative names can be found.
 */
package com.calmedex.pip.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.SINADLShareInfo;
import com.calmedex.model.res.TResInfo;
import com.calmedex.model.res.WXDLShareInfo;
import com.calmedex.piprender.ESceneCatalog;
import com.calmedex.piprender.ESceneMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A picture-in-picture scene: a mask that cuts the photo, a cover drawn over it, the scene's size
 * and the frame the photo fills. ASSET scenes name asset paths; NETWORK scenes name files in
 * their folder under the PIP_SCENE cache. Serialised with Gson.
 */
public class TDFSceneInfo extends TResInfo {
    public Point sceneSize = new Point();
    public Rect frameRect = new Rect();
    public String maskUri;
    public String coverUri;
    public ESceneMode mode = ESceneMode.SCENE_MODE1;
    public ESceneCatalog catalog = ESceneCatalog.SCENE_RECTANGLE_SHAPE;

    /**
     * sceneSize, frameRect, maskUri and coverUri are left at their defaults (empty Point and Rect,
     * null uris), so the mask and cover load as null until they are set.
     */
    public static TDFSceneInfo sceneByInfo(String name, String icon, ESceneMode mode, EResType resType,
            String otherAppStoreId, String dlUrl, String shareStyleID, WXDLShareInfo wxdlShareInfo,
            SINADLShareInfo sinadlShareInfo, boolean needSharing) {
        TDFSceneInfo info = new TDFSceneInfo();
        info.name = name;
        info.icon = icon;
        info.mode = mode;
        // Uses setResType because the type decides where loadBitmap reads from.
        info.setResType(resType);
        info.otherAppStoreId = otherAppStoreId;
        info.dlUrl = dlUrl;
        info.shareStyleID = shareStyleID;
        info.wxdlShareInfo = wxdlShareInfo;
        info.sinadlShareInfo = sinadlShareInfo;
        info.needSharing = needSharing;
        return info;
    }

    public void setMode(ESceneMode mode) {
        this.mode = mode;
    }

    public ESceneMode getMode() {
        return mode;
    }

    public long getExpireTime() {
        return expiredTime;
    }

    public Bitmap getPipMaskBitmap() {
        return loadBitmap(maskUri);
    }

    public Bitmap getPipCoverBitmap() {
        return loadBitmap(coverUri);
    }

    /** The file a downloaded scene keeps for a name its conf.json gives. */
    public String getFilePath(String fileName) {
        // E.g. folder "s1" and name "mask.png" give the PIP_SCENE cache folder + "/s1/mask.png"; a
        // null folderName becomes the text "null" in the path.
        return FileManager.getInstance().getFileCache(EOnlineResType.PIP_SCENE).getFolderPath() + "/" + folderName + "/" + fileName;
    }

    private Bitmap loadBitmap(String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        try {
            // An absolute path is opened as it is and a relative one is joined to the scene's
            // folder; any type other than NETWORK reads from the assets.
            InputStream in = getResType() == EResType.NETWORK
                    ? new FileInputStream(new File(uri).isAbsolute() ? uri : getFilePath(uri))
                    : CalmedexApplication.appContext.getAssets().open(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A missing file or a decode error gives null, the same as an empty uri, so callers
            // can't tell these cases apart.
            return null;
        }
    }
}
