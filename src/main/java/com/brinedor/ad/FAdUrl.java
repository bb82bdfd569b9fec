package com.brinedor.ad;

import com.brinedor.common.TCommonDB;

import org.json.JSONObject;

/**
 * A tracking URL of a house ad ({"url": "..."} in clickPostUrls and showPostUrls). KTIMETAG in a
 * URL stands for the time of the request.
 */
public class FAdUrl {
    public static final String KTIMETAG = "{timestamp}";

    private final String url;

    private FAdUrl(String url) {
        this.url = url;
    }

    /**
     * Returns null for an entry without a url.
     */
    public static FAdUrl fromJsonObject(JSONObject json) {
        String url = json == null ? "" : json.optString("url", "");
        return url.length() > 0 ? new FAdUrl(url) : null;
    }

    /**
     * With withTime, KTIMETAG becomes the current epoch milliseconds.
     */
    public static String adjustUrl(String url, boolean withTime) {
        if (url == null || !withTime) {
            return url;
        }
        return url.replace(KTIMETAG, String.valueOf(System.currentTimeMillis()));
    }

    public String getUrl() {
        return url;
    }

    /**
     * Pings the URL on its own thread.
     */
    public void excute() {
        TCommonDB.asyncPostUrl(url, null, false, null);
    }
}
