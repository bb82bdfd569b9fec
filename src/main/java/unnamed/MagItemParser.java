/*
 * Converts one tab object of the server's material list into a LibraryTab, and each entry of its
 * list into an online TPhotoComposeInfo through parseInfo. Entries without a positive rid are
 * skipped. A tab counts as valid only when at least one entry survives.
 */
package unnamed;

import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.model.res.EResType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a tab of the server's material list: {tabId, titleCN, titleTW, titleEN, pinToFront,
 * list:[{rid, typeId, icon, zipUrl, imageCount, width, height, retainFirst, needReviewing,
 * shareStyleID, otherAppStoreId}]}.
 */
public class MagItemParser {

    public static LibraryTab parseTab(JSONObject json) {
        LibraryTab tab = new LibraryTab();
        tab.tabId = json.optInt("tabId");
        // The two region titles stay null when absent, while the English title defaults to "", so
        // display code can fall back to it.
        tab.primaryTitle = json.optString("titleCN", null);
        tab.secondaryTitle = json.optString("titleTW", null);
        tab.defaultTitle = json.optString("titleEN", "");
        tab.pinToFront = json.optBoolean("pinToFront");
        JSONArray list = json.optJSONArray("list");
        // A missing or non-array "list" gives a tab with no templates.
        for (int i = 0; list != null && i < list.length(); i++) {
            TPhotoComposeInfo info = parseInfo(list.optJSONObject(i));
            if (info != null) {
                tab.infos.add(info);
            }
        }
        // For example, a list of three entries where one has rid 0 yields two templates, and the
        // tab is valid. An empty or fully rejected list makes it invalid.
        tab.valid = !tab.infos.isEmpty();
        return tab;
    }

    /** A server template not installed yet; null without an id. */
    public static TPhotoComposeInfo parseInfo(JSONObject item) {
        // optInt gives 0 for a missing or non-numeric rid, so such items are rejected with the
        // rest.
        if (item == null || item.optInt("rid") <= 0) {
            return null;
        }
        TPhotoComposeInfo info = new TPhotoComposeInfo();
        info.resId = item.optInt("rid");
        info.rid = info.resId;
        // The name is the id as text, for example rid 105 gives "105".
        info.name = String.valueOf(info.resId);
        info.icon = item.optString("icon", null);
        info.zipUrl = item.optString("zipUrl", null);
        // When absent, imageCount is 1 and the canvas is 600 by 600.
        info.imageCount = item.optInt("imageCount", 1);
        info.typeId = item.optInt("typeId");
        info.width = item.optInt("width", 600);
        info.height = item.optInt("height", 600);
        info.bRetainFirst = item.optBoolean("retainFirst");
        info.needReviewing = item.optBoolean("needReviewing");
        info.shareStyleID = item.optString("shareStyleID", null);
        info.otherAppStoreId = item.optString("otherAppStoreId", null);
        // Both markers are set, so code that checks isOnline and code that checks the res type
        // agree that the template is not installed.
        info.isOnline = true;
        info.setResType(EResType.ONLINE);
        return info;
    }
}
