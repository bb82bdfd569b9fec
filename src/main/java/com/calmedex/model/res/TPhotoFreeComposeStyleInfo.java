package com.calmedex.model.res;

import android.graphics.RectF;

/**
 * A free-collage background style: background image or colour, an optional foreground frame, and
 * the margin kept free around the photos. Downloaded styles name files in their folder under the
 * free-style (or free-rect-style) cache.
 */
public class TPhotoFreeComposeStyleInfo extends TResInfo {
    public String backgroundImageURL;
    public String forgroundFrameurl;
    public String photoFrameImageURL;
    public RectF margin = new RectF();
    public int backgroundColor;
    public int photoBackgroundColor;
    public boolean isRectBoolean;
    public boolean isTiledBgImage;
    public boolean isAvailable = true;
}
