package unnamed;

import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's templates, read once at start (refresh) from the material list
 * (data.magazineData[{rid, icon, zipUrl, imageCount, typeId, width, height}]), so the frames
 * screen can offer posters that aren't installed yet.
 */
public class PosterComposeProvider {
    private static PosterComposeProvider instance;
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
                JSONObject data = json == null ? null : json.optJSONObject("data");
                JSONArray items = data == null ? null : data.optJSONArray("magazineData");
                List<TPhotoComposeInfo> parsed = new ArrayList<TPhotoComposeInfo>();
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    TPhotoComposeInfo info = new TPhotoComposeInfo();
                    info.resId = item.optInt("rid");
                    info.name = String.valueOf(info.resId);
                    info.icon = item.optString("icon", null);
                    info.zipUrl = item.optString("zipUrl", null);
                    info.imageCount = item.optInt("imageCount", 1);
                    info.typeId = item.optInt("typeId");
                    info.width = item.optInt("width", 600);
                    info.height = item.optInt("height", 600);
                    info.isOnline = true;
                    info.setResType(EResType.ONLINE);
                    parsed.add(info);
                }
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
        return new ArrayList<TPhotoComposeInfo>(posterInfos);
    }
}
