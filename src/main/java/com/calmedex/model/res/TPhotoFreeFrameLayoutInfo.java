package com.calmedex.model.res;

import java.util.ArrayList;
import java.util.List;

/**
 * A free-collage layout for one photo count: where each photo goes. A rect layout is laid out on a
 * 3:4 page (COMPOSE_43), the others on a square page (COMPOSE_11).
 */
public class TPhotoFreeFrameLayoutInfo extends TResInfo {
    public boolean isRect;
    public List<TFrameItemInfo> frameItems = new ArrayList<TFrameItemInfo>();
}
