/*
 * Keeps one process-wide list of online resource entries fetched from the doodle URL. getInstance
 * creates the instance lazily, and its constructor calls refresh at once. refresh does nothing
 * when there is no network; otherwise it sends a JSON request with a 20000 timeout and passes a
 * 200 response with a body to parseResponse. Parsing replaces the list contents with the entries
 * that parse as MOSAIC type and have a zip URL, each marked ONLINE. getResInfos hands out the live
 * list itself, so callers see it empty until a request succeeds.
 */
package unnamed;

import android.content.Context;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线资源数据缓存
 *
 */
public class OnlineResCache {
    private OnlineResCache() {
        refresh();
    }

    static OnlineResCache instance = null;

    public static OnlineResCache getInstance() {
        if (instance == null) {
            instance = new OnlineResCache();
        }
        return instance;
    }

    ArrayList<TResInfo> resInfos = new ArrayList<TResInfo>();

    public ArrayList<TResInfo> getResInfos() {
        return resInfos;
    }


    public void refresh() {
        Context context = CalmedexApplication.appContext;
        boolean online = DensityUtil.isNetworkAvailable(context);
        if (online) {
            String url = MaterialUrls.getDoodleUrl();


            HttpRequester requester = new HttpRequester();
            requester.setTimeout(20000);
            requester.getJson(CalmedexApplication.appContext, url, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (statusCode == 200 && response != null) {
                        // A failed request or another status code leaves the current list
                        // unchanged.
                        parseResponse(response);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorResponse) {

                }
            });
        }
    }

    private void parseResponse(JSONObject json) {

        if (json == null || json.length() == 0) return;

        try {
            if (json instanceof JSONObject && json.length() > 0) {
                JSONArray jsonData = JsonUtils.getJsonArray(json, "data");
                if (jsonData != null && jsonData.length() > 0) {
                    // The list is cleared only once a non-empty data array has been found. A
                    // response with a missing or empty array therefore keeps the previous entries.
                    resInfos.clear();
                    for (int i = 0; i < jsonData.length(); i++) {
                        JSONObject infoJson = JsonUtils.getJsonObject(jsonData, i);
                        if (infoJson != null && infoJson instanceof JSONObject) {

                            TResInfo info = OnlineJsonParser.parseResInfo(infoJson, EOnlineResType.MOSAIC);
                            // Entries without a zip URL are dropped. For example, a data array of
                            // three items where one lacks zipUrl yields two entries.
                            if (info != null && info.zipUrl != null) {
                                info.setResType(EResType.ONLINE);
                                resInfos.add(info);
                            }
                        }
                    }
                }

            }
        } catch (Exception exception) {
        }


    }

}
