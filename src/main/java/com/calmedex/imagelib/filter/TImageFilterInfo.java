package com.calmedex.imagelib.filter;

import com.calmedex.model.res.TResInfo;

/**
 * A filter of a filter catalogue: the name the renderer knows it by and its icon.
 */
public class TImageFilterInfo extends TResInfo {
    public String filterName;
    public String iconUrl;
}
