package com.brinedor.fotoproedit.activity.font;

import com.calmedex.model.res.TResInfo;

/**
 * A text background: online (icon and zip urls), or installed (icon and bgImage are files of its
 * folder). hasBg false is the "no background" entry.
 */
public class FontOnlineInfo extends TResInfo {
    public boolean hasBg = true;
    /** The background image's path, once installed. */
    public String bgImage;
}
