package com.brinedor.homewall;

import java.util.ArrayList;
import java.util.List;

/**
 * One house ad of the API wall, as SecondWallContainer parses it from the ad server's JSON.
 * clickPostUrls and showPostUrls hold FAdUrl or String tracking entries.
 */
public class AdHomeWall {
    private String apiName;
    private String adUrl;
    private String imgUrl;
    public String iconUrl;
    private String desc;
    private String title;
    public String action;
    public boolean needFilter;
    private boolean needPostShow;
    private Size size;
    public List<Object> clickPostUrls = new ArrayList<>();
    public List<Object> showPostUrls = new ArrayList<>();

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNeedPostShow() {
        return needPostShow;
    }

    public void setNeedPostShow(boolean needPostShow) {
        this.needPostShow = needPostShow;
    }

    /**
     * Null unless the ad names its size; SecondWallView then uses its default card size.
     */
    public Size getSize() {
        return size;
    }
}
