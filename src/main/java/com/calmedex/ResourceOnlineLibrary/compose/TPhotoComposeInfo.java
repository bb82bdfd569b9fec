package com.calmedex.ResourceOnlineLibrary.compose;

import com.calmedex.model.res.TResInfo;

/**
 * A magazine / poster template. Issue 12 wrote only what the ad filter screen uses (its size);
 * the magazine model belongs to issue 7.
 */
public class TPhotoComposeInfo extends TResInfo {
    public int width;
    public int height;
}
