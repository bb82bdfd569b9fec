package com.calmedex.model.res;

/** WeChat share that unlocks a download: the web page card to share. */
public class WXDLShareInfo {
    public String title;
    public String thumbUrl;
    public String description;
    public String webpageUrl;
    public String message;
}
