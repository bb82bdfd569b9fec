package com.brinedor.recommendapp;

/** A recommended function of the app: its route code (functype) and the resource it opens. */
public class RecommendFuncInfo {
    public int functype;
    public String sourceId;
    public String title;
    public String icon;
}
