package com.calmedex.ResourceOnlineLibrary.compose;

import com.calmedex.model.res.TResInfo;

/**
 * A magazine template: the members that the ad editors fill from a campaign's magInfos.
 */
public class TPhotoComposeInfo extends TResInfo {
    public int width;
    public int height;
}
