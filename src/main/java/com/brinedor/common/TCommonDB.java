/*
 * Helpers that pick the analytics ID for the running app and fire HTTP GET requests at lists of
 * URLs. getFlurryId matches the package name against five known packages. asyncPostUrls walks a
 * list, sending each String through asyncPostUrl and calling excute on each FAdUrl. asyncPostUrl
 * starts one new thread per URL and reports the result to an optional listener.
 */
package com.brinedor.common;

import android.content.Context;

import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FAdUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.AppConstants2;

public class TCommonDB {

    /**
     * Returns null when the package matches none of the five constants, so callers must allow for
     * a missing ID.
     */
    public static String getFlurryId(Context context){
        String packageName = context.getPackageName();
        String appFlurryId = null;
        if (packageName.compareTo(AppConstants2.FIRST_APP_PACKAGE) == 0) {
            appFlurryId = "YOUR_FLURRY_API_KEY_A";
        }else if (packageName.compareTo(AppConstants2.SECOND_APP_PACKAGE) == 0){
            appFlurryId = "YOUR_FLURRY_API_KEY_B";
        }else if (packageName.compareTo(AppConstants2.THIRD_APP_PACKAGE) == 0){
            appFlurryId = "YOUR_FLURRY_API_KEY_C";
        }else if (packageName.compareTo(AppConstants2.FOURTH_APP_PACKAGE) == 0){
            appFlurryId = "YOUR_FLURRY_API_KEY_D";
        }else if (packageName.compareTo(AppConstants2.FIFTH_APP_PACKAGE) == 0){
            appFlurryId = "YOUR_FLURRY_API_KEY_E";
        }
        return appFlurryId;
    }

    /**
     * Invoked on the request's worker thread, not on the caller's thread, so UI work needs to be
     * posted back.
     */
    public interface AsyncPostLisener{
        public void postState(boolean isSuccess);
    }

    /**
     * Shorthand with needFabric false and no listener.
     */
    public static void asyncPostUrls(List<Object> urlList,final String flurryId){
        asyncPostUrls(urlList, flurryId, false, null);
    }

    /**
     * Null entries and entries that are neither String nor FAdUrl are skipped. An Exception or
     * Error thrown while walking the list ends the loop silently, so the URLs after it are not
     * sent.
     */
    public static void asyncPostUrls(List<Object> urlList,final String flurryId,boolean fabricPost,final AsyncPostLisener lisener){
        try {
            if (urlList != null && urlList.size() > 0){
                for (int i = 0 ; i< urlList.size() ; i++) {
                    Object urlObj = urlList.get(i);
                    if (urlObj instanceof String) {
                        asyncPostUrl((String) urlObj,flurryId,fabricPost,lisener);
                    }else if (urlObj instanceof FAdUrl){
                        ((FAdUrl)urlObj).excute();
                    }
                }
            }
        }catch (Exception e){

        } catch (Error e) {

        }
    }

    /**
     * A null or empty URL is ignored and the listener is never called for it. The URL is adjusted
     * before the thread starts, and the request uses the adjusted string.
     */
    public static void asyncPostUrl(String urlString,final String flurryId,final boolean needFabric,final AsyncPostLisener lisener){
        if (urlString != null && urlString.length()>0){
            final String finalUrlString = FAdUrl.adjustUrl(urlString, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DefaultHttpClient httpclient = null;
                    try {
                        httpclient = new DefaultHttpClient();
                        httpclient.getParams();
                        HttpGet httpRequest = new HttpGet( finalUrlString);
                        // Every request sends the User-Agent held in ApplicationState.
                        httpRequest.addHeader("User-Agent", ApplicationState.UserAgent);
                        HttpResponse hp = httpclient.execute(httpRequest);
                        // Stays 0 if execute returned null, which the listener then gets as false.
                        int responseCode =0;
                        if (hp != null){
                            responseCode =hp.getStatusLine().getStatusCode();
                        }
                        // The key is flurryId when one is given and "postState" otherwise; the
                        // value is the status code as text, for example "404".
                        Map<String, String> flurryParams = new HashMap<String, String>();
                        if (flurryId != null && flurryId.length()> 0) {
                            flurryParams.put(flurryId, responseCode + "");
                        }else{
                            flurryParams.put("postState", responseCode + "");
                        }

                        if (needFabric) {
                        }

                        // The listener runs on the background thread. It gets true only for status
                        // 200, and false if the request throws an exception.
                        if (lisener != null) {
                            if (responseCode == 200) lisener.postState(true);
                            else lisener.postState(false);
                        }
                    } catch (Exception e) {
                        if (lisener != null) {
                            lisener.postState(false);
                        }
                    } catch (Error e) {

                    } finally {
                        // A new client is made per request, and its connection manager is shut
                        // down after success or failure so its connections are closed.
                        if (httpclient != null) {
                            httpclient.getConnectionManager().shutdown();
                        }
                    }
                }
            }).start();


        }
    }

}
