/*
 * Extends the shared resource info with a brush mode and a source image path, which the mosaic
 * tools set per entry.
 */
package com.brinedor.fotoproedit.activity.mosaic;

import com.calmedex.model.res.TResInfo;

public class TMosaicResInfo extends TResInfo {
    public enum MosaicMode {
        Mosaic_Normal,
        Mosaic_Youhua,
        Mosaic_Image,
        Mosaic_Maoboli,
        Paint_3D,
        Paint_Normal,
        Paint_Array,
        Paint_NewColorPen
    }
    public MosaicMode mPaintMode;
    public String mSrcPath;
}
