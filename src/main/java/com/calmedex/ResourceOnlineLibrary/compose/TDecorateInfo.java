package com.calmedex.ResourceOnlineLibrary.compose;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * A decoration of a template: a picture or a text (plain, date, location, weather), placed by its
 * frame in template units and rotated by rotation radians.
 */
public class TDecorateInfo {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_TIME = 2;
    public static final int TYPE_WEATHER = 3;
    public static final int TYPE_GIF = 4;
    /** Location texts: place name, city (10) and country (9). */
    public static final int TYPE_LOCATION = 5;
    public static final int TYPE_COUNTRY = 9;
    public static final int TYPE_CITY = 10;

    public int type;
    public RectF frame;
    public float rotation;
    public String imagePath;
    public String dynamicGifPath;
    public String text;
    public String fontFamily;
    public float fontSize;
    public int fontMaxCount;
    public int textColor;
    public int textAlignment;
    public int lines;
    public float letterSpace;
    public boolean isBold;
    public boolean isItalic;
    public boolean isShadow;
    public boolean isOutline;
    public boolean movable;
    public boolean editable;
    public int backgroundColor;
    public float backgroundAlpha;
    /** The template this decoration belongs to, which resolves its image paths. */
    public transient TPhotoComposeInfo owner;

    public boolean isText() {
        return type != TYPE_IMAGE && type != TYPE_GIF;
    }

    public boolean isTime() {
        return type == TYPE_TIME;
    }

    public boolean isLocation() {
        return type == TYPE_LOCATION || type == TYPE_CITY || type == TYPE_COUNTRY;
    }

    public boolean isWeather() {
        return type == TYPE_WEATHER;
    }

    public boolean isDynamicGif() {
        return type == TYPE_GIF && dynamicGifPath != null && dynamicGifPath.length() > 0;
    }

    public Bitmap getBitmapByPath(String path) {
        return owner == null ? null : owner.getBitmapByPath(path);
    }
}
