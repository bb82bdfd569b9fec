/*
 * A singleton that fetches a recommendation JSON document, stores its raw text in shared
 * preferences, and later parses that text into resource lists filtered by type. refresh() starts a
 * background task, and that task takes the document from the shared JSON cache or, failing that,
 * from an HTTP GET. Readers such as getRecommendList never fetch; they read only what the last
 * completed fetch stored, so results stay null until a fetch has succeeded. The cache is taken
 * from the application once, when the instance is built.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.brinedor.appInfo.FDeviceInfos;
import android.os.AsyncTask;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendResManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile RecommendResManager instance = null;
    /**
     * Preference file and key under which the raw JSON text is kept; fetchRecommend writes there
     * and getRecommendList reads from there.
     */
    private String prefsName = "recommend_prefs";
    private String dataKey = "recommend_data";

    /**
     * Most recent fetch task; refresh replaces it on every call.
     */
    private RecommendFetchTask task = null;
    private JsonCache cache;

    /**
     * Takes the cache from CalmedexApplication.jsonCache when the instance is first created, so that field
     * must already be set by then.
     */
    private RecommendResManager() {
        cache =  CalmedexApplication.jsonCache;
    }

    /**
     * Double-checked locking: only the first caller, inside the lock, runs the constructor, so the
     * application's jsonCache is read once.
     */
    public static RecommendResManager getInstance() {
        if (instance == null) {
            synchronized (RecommendResManager.class) {
                if (instance == null) {
                    instance = new RecommendResManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing while the network is unavailable. Otherwise it always starts a new task; a
     * previous task that is still running is cancelled with interruption first, and any other
     * previous task is simply dropped.
     */
    public void refresh() {
        if (DensityUtil.isNetworkAvailable(CalmedexApplication.appContext)) {
            if (task != null) {
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
                task = null;
            }
            task = new RecommendFetchTask();
            task.execute(new Void[0]);
        }
    }

    /**
     * Returns null when nothing is stored or no data entry has the requested type. Example: data
     * [{type A, magsArray [x, y]}, {type B, ...}, {type A, magsArray [z]}] asked for A gives [x,
     * y, z]; items that OnlineJsonParser.parse maps to null are skipped.
     */
    public ArrayList<TResInfo> getRecommendList(EOnlineResType type) {
        ArrayList<TResInfo> list = null;
        String jsonString = PreferenceHelper.getString(CalmedexApplication.appContext, prefsName, dataKey);
        if (jsonString != null) {
            try {
                JSONObject rootJsonObject = new JSONObject(jsonString);

                if (!rootJsonObject.isNull("data")) {
                    JSONArray dataJsonArray = JsonUtils.getJSONArray(rootJsonObject,"data");

                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        JSONObject obj = dataJsonArray.getJSONObject(i);
                        if (obj.has("type")) {
                            EOnlineResType typeTmp = OnlineResTypes.stringToType(JsonUtils.getString(obj, "type"));

                            if (typeTmp == type) {
                                JSONArray jsonArray = JsonUtils.getJSONArray(obj,"magsArray");

                                // Created lazily, so a matching group with an empty magsArray
                                // gives an empty list while no match gives null.
                                if (list == null) {
                                    list = new ArrayList<TResInfo>();
                                }

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(j);

                                    TResInfo resInfo = OnlineJsonParser.parse(jsonObject, typeTmp);
                                    if (resInfo != null) {
                                        list.add(resInfo);
                                    }
                                }
                            }
                        }

                    }
                }

            } catch (Exception e) {
                // Any exception ends the scan early; items already added are still returned.
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Raw AsyncTask: doInBackground hands off to fetchRecommend on the worker thread, and
     * onPostExecute passes its result to postResult.
     */
    class RecommendFetchTask extends AsyncTask {
        private RecommendFetchTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchRecommend((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            postResult((Integer) o);
        }

        /**
         * Always returns 0; its only effect is updating the preferences and the cache.
         */
        protected Integer fetchRecommend(Void... p) {
            String HostAddress = MaterialUrls.getHomeUrl();
            String name = "json_newrecommend_library";

            Context context = CalmedexApplication.appContext;
            JSONObject rootObj = null;
            try {
                rootObj = cache.get(name);
            } catch (Exception e) {

            }
            // The cached document is used only when it is non-empty and the device is not a test
            // device, so test devices always go to the network.
            if (rootObj != null && rootObj.length() > 0 && !FDeviceInfos.isTestDevice(CalmedexApplication.appContext)) {
                Log.v("TRecommendResManager", "TRecommendResManagerget data from Cache");
                String jsonStr = rootObj.toString();
                // Copies the cached document into preferences so that getRecommendList sees it.
                PreferenceHelper.putString(context, prefsName, dataKey, jsonStr);
            } else {
                Log.v("TRecommendResManager", "TRecommendResManagerrequestURL: " + HostAddress);
                try {
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpGet httppost = new HttpGet(HostAddress);
                    HttpParams params1 = httpclient.getParams();

                    // Both the connect and read timeouts are 2000 ms.
                    HttpConnectionParams.setConnectionTimeout(params1, 2000); // Set connection timeout

                    HttpConnectionParams.setSoTimeout(params1, 2000); // Set socket timeout

                    String line;
                    try {
                        // BasicResponseHandler returns the body as a string and throws for a
                        // status of 300 or above, which sends control to the outer catch.
                        line = (String)httpclient.execute(httppost, new BasicResponseHandler());
                    } finally {
                        // Shuts the client down whether or not the request succeeded.
                        httpclient.getConnectionManager().shutdown();
                    }

                    Log.d("TRecommendResManager", "TRecommendResManager " + line);

                    // Parsed before anything is stored, so a body that is not valid JSON throws
                    // and neither the preferences nor the cache change.
                    JSONObject msg = new JSONObject(line);

                    if (line != null && line.length() > 0) {
                        PreferenceHelper.putString(context, prefsName, dataKey, line);
                        // The old entry is removed and the new object put with 10 * 60 = 600 as
                        // the third argument.
                        cache.remove(name);
                        cache.put(name, msg, 10 * 60);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            return new Integer(0);
        }

        /**
         * Forwards to AsyncTask's default onPostExecute; no listener is told that the fetch
         * finished.
         */
        protected void postResult(Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Same result as getRecommendList.
     */
    public ArrayList<TResInfo> getResInfos(EOnlineResType type) {
        return getRecommendList(type);
    }
}
