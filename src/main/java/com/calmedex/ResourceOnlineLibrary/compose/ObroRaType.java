package com.calmedex.ResourceOnlineLibrary.compose;

/** Shape of a magazine/poster template: portrait (rect), square or landscape. */
public enum ObroRaType {
    RECT_LIB_SIZE_TYPE,
    SQ_LIB_SIZE_TYPE,
    LANDSCAPE_LIB_SIZE_TYPE
}
