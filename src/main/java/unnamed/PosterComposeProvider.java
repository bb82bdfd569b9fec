/*
 * Fetches the material list in the background and flattens each tab of data.magazineData into one
 * list of templates. Parsing runs outside the lock, and only the swap of the old list for the new
 * one holds it. Readers receive a copy.
 */
package unnamed;

import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.application.CalmedexApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's templates, read once at start (refresh) from the material list
 * (data.magazineData: tabs of templates, read by MagItemParser), so the frames
 * screen can offer posters that aren't installed yet.
 */
public class PosterComposeProvider {
    private static PosterComposeProvider instance;
    /**
     * Guarded by the instance lock; it is only replaced or copied while that lock is held.
     */
    private final List<TPhotoComposeInfo> posterInfos = new ArrayList<TPhotoComposeInfo>();

    public static synchronized PosterComposeProvider getInstance() {
        if (instance == null) {
            instance = new PosterComposeProvider();
        }
        return instance;
    }

    public void refresh() {
        new HttpRequester().getJson(CalmedexApplication.appContext, MaterialUrls.getMaterialListUrl(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                // A success reply without data or without magazineData produces an empty list,
                // which clears the templates kept earlier.
                JSONObject data = json == null ? null : json.optJSONObject("data");
                JSONArray items = data == null ? null : data.optJSONArray("magazineData");
                List<TPhotoComposeInfo> parsed = new ArrayList<TPhotoComposeInfo>();
                for (int i = 0; items != null && i < items.length(); i++) {
                    parsed.addAll(MagItemParser.parseTab(items.optJSONObject(i)).infos);
                }
                // Locks the outer instance, the same monitor that getPosterInfos uses, so a reader
                // never sees a half-filled list.
                synchronized (PosterComposeProvider.this) {
                    posterInfos.clear();
                    posterInfos.addAll(parsed);
                }
            }

            @Override
            public void onFailure(int error, String content) {
            }
        });
    }

    public synchronized List<TPhotoComposeInfo> getPosterInfos() {
        // Returns a copy, so callers can iterate it while a refresh replaces the list.
        return new ArrayList<TPhotoComposeInfo>(posterInfos);
    }
}
