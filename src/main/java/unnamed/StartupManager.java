/*
 * Fetches the online config on a new thread and turns each object in its "recommend" array into a
 * RecommendFuncInfo or a RecommendAppInfo. The finished list replaces recommendList, and only then
 * is the broadcast sent, so a receiver that reads recommendList sees the new entries. With no
 * config or no array, the old list stays and no broadcast goes out.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.brinedor.recommendapp.RecommendAppInfo;
import com.brinedor.recommendapp.RecommendFuncInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Work started once the splash has shown: reads the recommend list from the online config
 * ("recommend": functions with functype and sourceId, apps with adUrl or schemeUrl) and tells
 * the home screen with com.ACTION_RCOMMEND_ONLINE_COMPLETE.
 */
public class StartupManager {
    private static StartupManager instance;
    /**
     * Replaced as a whole rather than filled in place, so a reader sees either the old list or the
     * complete new one.
     */
    public ArrayList<Object> recommendList = new ArrayList<Object>();

    public static synchronized StartupManager getInstance() {
        if (instance == null) {
            instance = new StartupManager();
        }
        return instance;
    }

    public void start(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject config = ConfigLoader.fetch();
                JSONArray items = config == null ? null : config.optJSONArray("recommend");
                // A missing config or array leaves recommendList as it was and sends no broadcast.
                if (items == null) {
                    return;
                }
                ArrayList<Object> list = new ArrayList<Object>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (o == null) {
                        continue;
                    }
                    // The key's presence picks the type, not its value: an entry with functype 0
                    // still becomes a function entry. Missing string fields become "".
                    if (o.has("functype")) {
                        RecommendFuncInfo info = new RecommendFuncInfo();
                        info.functype = o.optInt("functype");
                        info.sourceId = o.optString("sourceId");
                        info.title = o.optString("title");
                        info.icon = o.optString("icon");
                        list.add(info);
                    } else {
                        RecommendAppInfo info = new RecommendAppInfo();
                        info.adUrl = o.optString("adUrl");
                        info.schemeUrl = o.optString("schemeUrl");
                        info.title = o.optString("title");
                        info.icon = o.optString("icon");
                        list.add(info);
                    }
                }
                recommendList = list;
                context.sendBroadcast(new Intent("com.ACTION_RCOMMEND_ONLINE_COMPLETE"));
            }
        }).start();
    }
}
