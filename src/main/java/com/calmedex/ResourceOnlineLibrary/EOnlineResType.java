package com.calmedex.ResourceOnlineLibrary;

/** Kinds of resource in the online library. */
public enum EOnlineResType {
    PIP_SCENE,
    PIP_SCENE2,
    LIGHT_FILTER,
    FILTER_FRAME,
    FREE_COLLAGE_STYLE,
    GIF_EFFECT,
    MAG_MASK_INFO,
    FREE_RECT_COLLAGE_STYLE,
    BORDER,
    TIEZHI,
    ZIMU,
    TEXT,
    TAG,
    MOSAIC,
    COMMON_FILTER
}
