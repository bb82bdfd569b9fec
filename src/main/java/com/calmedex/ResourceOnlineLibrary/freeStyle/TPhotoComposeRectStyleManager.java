/*
 * Free-rect collage styles handled by the free-style manager's code under FREE_RECT_COLLAGE_STYLE,
 * with bundled packs taken from the assets/collagestyle folders prefixed free_rect_style_ and read
 * by the free-rect parser.
 */
package com.calmedex.ResourceOnlineLibrary.freeStyle;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.model.res.TPhotoFreeComposeStyleInfo;

import org.json.JSONObject;

import unnamed.ParseFreeRectStyleUtils;

/** The downloaded free-rect collage styles; kept like the free styles under their own type. */
public class TPhotoComposeRectStyleManager extends TPhotoFreeComposeStyleManager {
    public TPhotoComposeRectStyleManager() {
        super(EOnlineResType.FREE_RECT_COLLAGE_STYLE);
    }

    @Override
    protected String bundledPrefix() {
        return "free_rect_style_";
    }

    @Override
    protected TPhotoFreeComposeStyleInfo parseBundled(JSONObject json, int id) {
        return ParseFreeRectStyleUtils.parseFreeRectStyleInfo(json, id);
    }
}
