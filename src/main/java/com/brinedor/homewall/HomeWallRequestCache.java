/*
 * Caches response strings in a SharedPreferences file whose name is given at construction, keyed
 * by URL, with a single shared write timestamp stored under "pretime". setUrlCache stores a value
 * and resets that timestamp. getUrlCache returns a stored value only within five minutes of the
 * latest write. Because every write updates the same timestamp, writing any URL extends the
 * lifetime of all stored entries.
 */
package com.brinedor.homewall;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinedor.ad.StaticFlurryEvent;

import java.util.Date;

public class HomeWallRequestCache {

    /**
     * 5 * 60 * 1000 = 300000 milliseconds, which is five minutes.
     */
    private long cacheTime = 5 * 60 * 1000;
    private Context mContext;
    private String homeWallString;

    public HomeWallRequestCache(Context context, String value){
        this.mContext = context;
        this.homeWallString = value;
    }

    /**
     * If nothing has been written, preTime is 0, so elapsed equals the current epoch time, far
     * above 300000, and the cache counts as expired.
     */
    private boolean isCacheOutTime(){
        long preTime = getUrlPreTime("pretime");
        long result = new Date().getTime() - preTime;
        return result >= cacheTime;
    }
    private String getUrlValueString(String url){
        String result = null;
        SharedPreferences sharedPreferences;
        try {
            sharedPreferences = mContext.getSharedPreferences(homeWallString, Context.MODE_PRIVATE);
            result = sharedPreferences.getString(url, null);

        } catch (Exception e) {
            e.printStackTrace();
            StaticFlurryEvent.logThrowable(e);
        }

        return result;
    }

    /**
     * Returns 0 when the key is missing or the read throws, and 0 makes isCacheOutTime report the
     * cache as expired.
     */
    private long getUrlPreTime(String key){
        long result = 0;
        SharedPreferences sharedPreferences;
        try {
            sharedPreferences = mContext.getSharedPreferences(homeWallString, Context.MODE_PRIVATE);
            result = sharedPreferences.getLong(key, 0);
        }
        catch (Exception e) {
            e.printStackTrace();
            StaticFlurryEvent.logThrowable(e);
        }

        return result;
    }

    public void setUrlCache(String url, String value){
        SharedPreferences sharedPreferences;
        try {
            long urlPretiem = new Date().getTime();
            sharedPreferences = mContext.getSharedPreferences(homeWallString, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sharedPreferences.edit();
            e.putString(url, value);
            e.putLong("pretime", urlPretiem);
            // apply updates the in-memory preferences at once and writes them to disk
            // asynchronously, so a getUrlCache call made right after this sees the new value.
            e.apply();

        } catch (Exception e) {
            e.printStackTrace();
            StaticFlurryEvent.logThrowable(e);
        }
    }

    /**
     * Returns null both when the cache has expired and when the key was never stored.
     */
    public String getUrlCache(String key){
        String result = null;
        boolean isCacheOutTime = isCacheOutTime();
        if(!isCacheOutTime){
            result = getUrlValueString(key);
        }
        return result;
    }
}
