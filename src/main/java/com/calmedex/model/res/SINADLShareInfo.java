package com.calmedex.model.res;

/** Sina Weibo share that unlocks a download: the image and text to post. */
public class SINADLShareInfo {
    public String imageUrl;
    public String message;
}
