package com.brinedor.sketch.info;

import com.calmedex.model.res.TResInfo;

/** One sticker of the photo sticker editor: its icon and the image placed on the photo. */
public class TTieZhiInfo extends TResInfo {
    public String imagePath;
}
