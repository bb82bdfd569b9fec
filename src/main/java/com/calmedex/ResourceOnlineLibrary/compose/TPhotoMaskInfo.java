package com.calmedex.ResourceOnlineLibrary.compose;

import android.graphics.RectF;

/** One photo slot of a template: its frame in template units and the filters its photo gets. */
public class TPhotoMaskInfo {
    public RectF backgroundFrame;
    public String filterName;
    public String backFilterName;
    public boolean isPIP;
}
