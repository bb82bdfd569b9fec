package com.calmedex.ResourceOnlineLibrary.freeStyle;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;

/** The downloaded free-rect collage styles; kept like the free styles under their own type. */
public class TPhotoComposeRectStyleManager extends TPhotoFreeComposeStyleManager {
    public TPhotoComposeRectStyleManager() {
        super(EOnlineResType.FREE_RECT_COLLAGE_STYLE);
    }
}
