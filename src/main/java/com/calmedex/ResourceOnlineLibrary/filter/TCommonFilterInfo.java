package com.calmedex.ResourceOnlineLibrary.filter;

import com.calmedex.imagelib.filter.TImageFilterInfo;

import java.util.List;

import unnamed.FilterStep;

/**
 * A filter of the online filter library: its group, names by language, icons, and once
 * downloaded the render steps of its conf.json.
 */
public class TCommonFilterInfo extends TImageFilterInfo {
    public TFilterGroup group;
    public String name_en;
    public String name_cn;
    public String name_zh;
    public String small_iconUrl;
    public String previewIconUrl;
    public List<FilterStep> parameters;
}
