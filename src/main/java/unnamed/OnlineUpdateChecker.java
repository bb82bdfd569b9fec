/*
 * Tells callers whether newer online resources exist for a type, by comparing server timestamps
 * with timestamps saved on the device. checkUpdate gets the timestamp JSON from the cache entry if
 * one is present, otherwise from the network. A fresh response is stored with a lifetime argument
 * of 600 and then passed to the listener. hasNewRes finds the entry for one type in that JSON and
 * compares its time with the value saveLocalUpdateTime stored in preferences. The four wrapper
 * methods at the end each forward to checkUpdate or saveLocalUpdateTime.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.application.CalmedexApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线资源更新检查
 *
 */
public class OnlineUpdateChecker {
    private OnlineUpdateChecker() {
    }

    private static OnlineUpdateChecker instance = null;

    /**
     * The lock and the second null check stop two threads that both saw null from each creating an
     * instance.
     */
    public static OnlineUpdateChecker getInstance() {
        if (instance == null) {
            synchronized (OnlineUpdateChecker.class) {
                if (instance == null) {
                    instance = new OnlineUpdateChecker();
                }
            }
        }
        return instance;
    }

    ///////////////////////////////////////////
    // 更新结果回调
    public interface UpdateListener {
        public void onResult(JSONObject json);
    }

    /**
     * The shared application JSON cache holds the last server response under the key
     * "json_newonline_updatetime".
     */
    private JsonCache prefStore = CalmedexApplication.jsonCache;
    private String prefsName = "onlinechecker_prefs";
    /**
     * Keys are this prefix plus the type name, for example "updatetime_" + "MOSAIC" gives
     * "updatetime_MOSAIC".
     */
    private String updateTimeKeyPrefix = "updatetime_"; //prefix + typeString 为key

    public void checkUpdate(final UpdateListener listener) {
        Context context = CalmedexApplication.appContext;
        boolean network = DensityUtil.isNetworkAvailable(context);
        // With no network, no request is made and the listener is never called.
        if (network == false) return;

        String url = MaterialUrls.getMaterialTimestampUrl();

        boolean isRequestData = true;
        //优先从缓存中获取数据
        JSONObject data = prefStore.getJson("json_newonline_updatetime");
        if (data != null && data.length() > 0) {
            // When cached data exists but listener is null, nothing is requested and nothing is
            // called.
            isRequestData = false;

            if (listener != null) {
                listener.onResult(data);
                return;
            }
        }

        if (isRequestData) {
            HttpRequester requester = new HttpRequester();
            requester.setTimeout(20000);

            requester.getJson(CalmedexApplication.appContext, url, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (statusCode == 200 && response != null) {
                        String strdata = response.toString();
                        if (strdata != null && strdata.length() > 0) {
                            // The old entry is removed first, so the new response replaces it
                            // together with a fresh lifetime.
                            prefStore.remove("json_newonline_updatetime");
                            prefStore.put("json_newonline_updatetime", response, 60 * 10);

                            try {
                                // The response is re-parsed from its text, so the listener gets a
                                // separate object from the one placed in the cache.
                                JSONObject json = new JSONObject(strdata);

                                if (json != null && json.length() > 0) {
                                    if (listener != null) {
                                        listener.onResult(json);
                                    }
                                }

                            } catch (Exception e) {
                            }


                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorResponse) {

                    // A failure is only logged, and the listener is not called.
                    if (errorResponse != null) {
                        Log.v("TNewOnlineResUpdateChecker", "TNewOnlineResUpdateCheckeronFailure errorResponse:" + errorResponse);
                    }
                }
            });
        }
    }

    /**
     * Returns true as soon as an entry for the given type shows a newer server time. A missing
     * data array, or an exception while reading it, gives false.
     */
    public boolean hasNewRes(JSONObject json, EOnlineResType type){
        boolean hasNew = false;
        if(json == null) return hasNew;

        try {
            if(json.isNull("data")==false){
                JSONArray arr = JsonUtils.getJsonArray(json,"data");

                for (int i = 0; i<arr.length(); i++){
                    JSONObject  subJson = JsonUtils.getJsonObject(arr,i);
                    if(subJson.has("type")){

                        String str = JsonUtils.getString(subJson, "type");
                        // Unknown type names map to PIP_SCENE, so such entries are compared when
                        // PIP_SCENE is the type asked for.
                        EOnlineResType type1 = OnlineResTypes.stringToType(str);
                        if(type1 ==type){
                            String onlineTimestampStr = JsonUtils.getString(subJson, "time");
                            String localTimestampStr = getLocalUpdateTime(type1);

                            // A non-empty server time with no time saved locally counts as new.
                            if(onlineTimestampStr!=null && onlineTimestampStr.length()>0 && localTimestampStr==null){
                                hasNew = true;
                                break;
                            }

                            // Both times are parsed as numbers. For example, server "1500" against
                            // local "1200" gives true, while equal values give false and the loop
                            // goes on.
                            if(onlineTimestampStr!=null && onlineTimestampStr.length()>0 &&
                                    localTimestampStr!=null && localTimestampStr.length()>0){
                                // A time that is not a number throws here; the exception is caught
                                // and the loop moves on to later entries.
                                try {
                                    Long onlineTimestamp = Long.parseLong(onlineTimestampStr);
                                    Long localTimestamp = Long.parseLong(localTimestampStr);
                                    Log.v("TNewOnlineResUpdateChecker", "TNewOnlineResUpdateCheckerhasNewResByType: onlineTime" + onlineTimestamp + "localTime:" + localTimestamp);

                                    if(onlineTimestamp>localTimestamp){
                                        hasNew = true;
                                        break;
                                    }

                                } catch (Exception e) {
                                }
                            }



                        }
                    }
                }

            }
        }catch (Exception e){

        }

        return hasNew;
    }

    public String getLocalUpdateTime(EOnlineResType type) {
        Context context = CalmedexApplication.appContext;
        // The type name goes through typeToString, so each type reads its own preference key.
        String key = updateTimeKeyPrefix + OnlineResTypes.typeToString(type);
        String str = PreferenceHelper.getString(context, prefsName, key);
        return str;
    }

    public void saveLocalUpdateTime(EOnlineResType type, String  timestamp) {
        // Null or empty timestamps are not written, so any value already stored stays in place.
        if(timestamp==null || timestamp.length()==0){
            return;
        }

        Context context = CalmedexApplication.appContext;
        String key = updateTimeKeyPrefix + OnlineResTypes.typeToString(type);
        PreferenceHelper.putString(context, prefsName, key, timestamp);
    }


    /**
     * checkForUpdates, addUpdateListener and fetchUpdateInfo all behave exactly like checkUpdate.
     */
    public void checkForUpdates(UpdateListener listener) {
        checkUpdate(listener);
    }

    public void addUpdateListener(UpdateListener listener) {
        checkUpdate(listener);
    }

    public void fetchUpdateInfo(UpdateListener listener) {
        checkUpdate(listener);
    }

    /**
     * Writes the timestamp through saveLocalUpdateTime, so empty values are skipped in the same
     * way.
     */
    public void updateTimestamp(EOnlineResType type, String timestamp) {
        saveLocalUpdateTime(type, timestamp);
    }
}
