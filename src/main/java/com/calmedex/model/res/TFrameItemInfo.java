package com.calmedex.model.res;

import android.graphics.RectF;

/**
 * A frame item: its icon and its image (asset paths). In a free-collage layout it is one photo
 * place: its box in fractions (0..1) of the page's width and height, and the angle in degrees the
 * photo is turned by about the box's centre.
 */
public class TFrameItemInfo extends TResInfo {
    public String imageURL;
    public RectF frame;
    public float rotation;

    public TFrameItemInfo() {
    }

    public TFrameItemInfo(float left, float top, float right, float bottom, float rotation) {
        this.frame = new RectF(left, top, right, bottom);
        this.rotation = rotation;
    }
}
