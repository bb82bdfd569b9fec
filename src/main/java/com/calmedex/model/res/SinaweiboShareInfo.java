package com.calmedex.model.res;

/** Share-to-unlock settings of a resource for one platform. */
public class SinaweiboShareInfo {
    public String shareTag;
    public String backUrl;
    public String alertText;
    public String okText;
    public String cancelText;
    public long expiredTime;
    public int backUrlID;
}
