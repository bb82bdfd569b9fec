/*
 * Holds the data for one tag template: its centre, size, label count, orientation, preview image,
 * type id and two lists of TagViewInfo placements. It also resolves the template's icon to a
 * Bitmap. Remote templates are read through the TTagManager file cache under a folder/icon key.
 * Local ones are loaded by name through DensityUtil. Version, zip URL, folder name and icon are
 * fields inherited from TResInfo.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import android.graphics.Bitmap;

import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;

import unnamed.TagFileLoader;
import unnamed.DensityUtil;

public class TTagInfo extends TResInfo{

    public int centerX;
    public int centerY;
    public int width;
    public int height;
    public int labelNum;
    public int oriention;
    public String previewImg;
    public String floderName;
    public boolean isLocal;
    public int flag;
    public int tagTypeId;

    public ArrayList<TagViewInfo> basicViewInfoArray = new ArrayList<TagViewInfo>(); //描述头部需要展示的标签的位置

    /**
     * Starts empty like basicViewInfoArray, so both list getters return a non-null list until a
     * setter passes null.
     */
    public ArrayList<TagViewInfo> outViewInfoArray = new ArrayList<TagViewInfo>();

    /**
     * Stores the caller's list reference itself, so later changes made by the caller show through
     * the getter.
     */
    public void setBasicViewInfoArray(ArrayList<TagViewInfo> basicViewInfoArray) {
        this.basicViewInfoArray = basicViewInfoArray;
    }

    public ArrayList<TagViewInfo> getBasicViewInfoArray() {
        return basicViewInfoArray;
    }

    public void setOutViewInfoArray(ArrayList<TagViewInfo> outViewInfoArray) {
        this.outViewInfoArray = outViewInfoArray;
    }

    public ArrayList<TagViewInfo> getOutViewInfoArray() {
        return outViewInfoArray;
    }

    public void setCenterX(int x) {
        centerX = x;
    }

    public int getCenterX() {
        return centerX;
    }

    public void setCenterY(int y) {
        centerY = y;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setWidth(int w) {
        width = w;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int h) {
        height = h;
    }

    public int getHeight() {
        return height;
    }

    public void setLabelNum(int l) {
        labelNum = l;
    }

    /**
     * Returns the stored int widened to float; getOriention and getFlag do the same with their
     * fields.
     */
    public float getLabelNum() {
        return labelNum;
    }

    public void setOriention(int o) {
        oriention = o;
    }

    public float getOriention() {
        return oriention;
    }

    public void setPreviewImg(String s) {
        previewImg = s;
    }

    public String getPreviewImg() {
        return previewImg;
    }

    public void setFlag(int l) {
        flag = l;
    }

    public float getFlag() {
        return flag;
    }

    public void setTagTypeId(int l) {
        tagTypeId = l;
    }

    public int getTagTypeId() {
        return tagTypeId;
    }

    public void setFloderName(String s) {
        floderName = s;
    }

    public String getFloderName() {
        return floderName;
    }

    /**
     * Writes the version field inherited from TResInfo; setZipUrl below does the same for zipUrl.
     */
    public void setVerion(String s) {
        version = s;
    }

    public String getVerion() {
        return version;
    }

    public void setZipUrl(String s) {
        zipUrl = s;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setIsLocal(boolean b) {
        isLocal = b;
    }

    public boolean getIsLocal() {
        return isLocal;
    }

    /**
     * Returns null when the folder name or icon is missing or empty, or when loading throws.
     */
    @Override
    public Bitmap getIconBitmap() {
        Bitmap bitmap = null;

        try {
            // The case-insensitive comparison with the empty string is simply an emptiness check,
            // so both names must be non-null and non-empty before anything is loaded.
            if (this.folderName != null && !this.folderName.equalsIgnoreCase("") && this.icon != null && !this.icon.equalsIgnoreCase(""))
            {
                if (this.isLocal == false)
                {
                    // With folderName "a" and icon "b.png", the cache key is "a/b.png", and the
                    // TagFileLoader instance is passed to the cache lookup with that key.
                    String keyStr = this.folderName + "/" + this.icon;
                    bitmap = (Bitmap)TTagManager.instance().getTagFileCache().get(keyStr, new TagFileLoader());

                }
                else
                {
                    // Local templates skip the cache and load the icon by name with the
                    // application context.
                    bitmap = DensityUtil.loadBitmap(CalmedexApplication.context, this.icon);
                }
            }
        } catch (Exception e) {

        }

        return bitmap;
    }
}
