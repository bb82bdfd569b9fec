package com.brinedor.recommendapp;

/** A recommended app: a web page (adUrl) or an app link (schemeUrl). */
public class RecommendAppInfo {
    public String adUrl;
    public String schemeUrl;
    public String title;
    public String icon;
}
