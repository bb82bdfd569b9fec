package com.calmedex.ResourceOnlineLibrary.filter;

import com.calmedex.imagelib.filter.TImageFilterInfo;

import java.util.List;

import unnamed.FilterStep;

/** A downloadable filter: its group, names per language, icons and the render steps of its pack. */
public class TCommonFilterInfo extends TImageFilterInfo {
    public TFilterGroup group;
    public String name_en;
    public String name_cn;
    public String name_zh;
    public String previewIconUrl;
    public String small_iconUrl;
    public List<FilterStep> parameters;
}
