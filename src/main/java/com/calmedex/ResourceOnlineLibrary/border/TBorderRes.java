/*
 * Holds the eight piece paths, the inner margins and the drawing options of one border, and turns
 * each path into a Bitmap on demand. Every get...Bitmap call goes through loadBitmap. loadBitmap
 * reads an asset when the item is bundled, or is ONLINE with no folderName. Otherwise it reads a
 * file: an absolute path as it stands, a relative one under the item's folder in the border cache.
 * Nothing is cached, so each call decodes the image again.
 */
package com.calmedex.ResourceOnlineLibrary.border;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

import java.io.File;
import java.io.InputStream;

/**
 * A border frame: four sides and four corners drawn around the photo, inset by the inner margins.
 * Bundled (ASSET) borders name asset paths; downloaded (NETWORK) ones name files in their folder
 * under the border cache. Serialised with Gson by TBorderManager.
 */
public class TBorderRes extends TResInfo {

    public enum LineDrawMode {
        TILE, SCALE
    }

    public String leftUri;
    public String rightUri;
    public String topUri;
    public String bottomUri;
    public String leftTopCornorUri;
    public String rightTopCornorUri;
    public String leftBottomCornorUri;
    public String rightBottomCornorUri;
    public int innerPx;
    public int innerPy;
    public int innerPx2;
    public int innerPy2;
    /** Side of the frame the margins were measured on; 0 means unknown. */
    public int mapSize;
    public int useCount;
    /**
     * TILE unless setLineDrawMode or the field itself is set otherwise.
     */
    public LineDrawMode lineDrawMode = LineDrawMode.TILE;
    public boolean isDownloading;
    public boolean isShouldFirst;

    public String getLeftUri() { return leftUri; }
    public void setLeftUri(String uri) { leftUri = uri; }
    public String getRightUri() { return rightUri; }
    public void setRightUri(String uri) { rightUri = uri; }
    public String getTopUri() { return topUri; }
    public void setTopUri(String uri) { topUri = uri; }
    public String getBottomUri() { return bottomUri; }
    public void setBottomUri(String uri) { bottomUri = uri; }
    public String getLeftTopCornorUri() { return leftTopCornorUri; }
    public void setLeftTopCornorUri(String uri) { leftTopCornorUri = uri; }
    public String getRightTopCornorUri() { return rightTopCornorUri; }
    public void setRightTopCornorUri(String uri) { rightTopCornorUri = uri; }
    public String getLeftBottomCornorUri() { return leftBottomCornorUri; }
    public void setLeftBottomCornorUri(String uri) { leftBottomCornorUri = uri; }
    public String getRightBottomCornorUri() { return rightBottomCornorUri; }
    public void setRightBottomCornorUri(String uri) { rightBottomCornorUri = uri; }
    public int getInnerPx() { return innerPx; }
    public void setInnerPx(int px) { innerPx = px; }
    public int getInnerPy() { return innerPy; }
    public void setInnerPy(int py) { innerPy = py; }
    public int getInnerPx2() { return innerPx2; }
    public void setInnerPx2(int px) { innerPx2 = px; }
    public int getInnerPy2() { return innerPy2; }
    public void setInnerPy2(int py) { innerPy2 = py; }
    /**
     * mapSize has a getter but no setter; it changes only through the public field.
     */
    public int getMapSize() { return mapSize; }
    public LineDrawMode getLineDrawMode() { return lineDrawMode; }
    public void setLineDrawMode(LineDrawMode mode) { lineDrawMode = mode; }
    public boolean isShouldFirst() { return isShouldFirst; }

    /**
     * The icon path comes from the inherited icon field and resolves by the same rules as the
     * pieces.
     */
    public Bitmap getIconBitmap() { return loadBitmap(icon); }
    public Bitmap getLeftBitmap() { return loadBitmap(leftUri); }
    public Bitmap getRightBitmap() { return loadBitmap(rightUri); }
    public Bitmap getTopBitmap() { return loadBitmap(topUri); }
    public Bitmap getBottomBitmap() { return loadBitmap(bottomUri); }
    public Bitmap getLeftTopCornorBitmap() { return loadBitmap(leftTopCornorUri); }
    public Bitmap getRightTopCornorBitmap() { return loadBitmap(rightTopCornorUri); }
    public Bitmap getLeftBottomCornorBitmap() { return loadBitmap(leftBottomCornorUri); }
    public Bitmap getRightBottomCornorBitmap() { return loadBitmap(rightBottomCornorUri); }

    /** The file a downloaded border keeps under the border cache for a name its conf.json gives. */
    public String getFilePath(String name) {
        // folderName "b1" and name "left.png", for example, give the border cache path followed by
        // /b1/left.png; getBorderFileCache also creates the cache directory if it is missing.
        return FileManager.getInstance().getBorderFileCache().getFolderPath() + "/" + folderName + "/" + name;
    }

    private Bitmap loadBitmap(String uri) {
        // A missing piece yields null instead of an attempt to open an empty path.
        if (uri == null || uri.length() == 0) {
            return null;
        }
        try {
            // By Java precedence this reads ASSET || (ONLINE && folderName == null): bundled
            // items, and ONLINE items with no folder, load from the app's assets.
            if (getResType() == EResType.ASSET || getResType() == EResType.ONLINE && folderName == null) {
                InputStream in = CalmedexApplication.appContext.getAssets().open(uri);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // Closed in finally so the asset stream is released even when decoding throws.
                    in.close();
                }
            }
            // An absolute uri is used as given; a relative one is a name inside the item's folder,
            // resolved by getFilePath.
            String path = new File(uri).isAbsolute() ? uri : getFilePath(uri);
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            // Any failure, such as a missing asset, yields null just like an absent piece;
            // BitmapFactory.decodeFile also returns null for a file it cannot decode.
            return null;
        }
    }
}
