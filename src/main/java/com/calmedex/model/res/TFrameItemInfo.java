package com.calmedex.model.res;

/** A frame item: its icon and its image (asset paths). */
public class TFrameItemInfo extends TResInfo {
    public String imageURL;
}
