/*
 * Turns the library index into a list of OnlineResCategory, each holding OnlineResGroup entries
 * whose resInfos are TResInfo packs. parseCategories walks "data", parseGroup walks each group's
 * "magsArray", and parseResInfo builds each pack. Bad entries at any level are dropped instead of
 * failing the whole parse. Missing fields take the optString, optInt and optBoolean defaults:
 * empty string, 0 and false.
 */
package unnamed;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.SINADLShareInfo;
import com.calmedex.model.res.TResInfo;
import com.calmedex.model.res.WXDLShareInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the online library index: {"data":[{"name","title","groups":[{"id","type","name",
 * "version","magsArray":[pack...]}]}]}. Entries of "data" without "groups" (the recommend lists
 * that share the same document) are skipped. A pack is {"rid","name","icon","zipUrl","version",
 * "otherAppStoreId","dlUrl","shareStyleID","needReviewing", optional "WXMomentsShareInfo" and
 * "SinaDLShareInfo" objects, which mark it as share-to-unlock}.
 */
public class OnlineJsonParser {

    public static ArrayList<OnlineResCategory> parse(JSONObject json) {
        return parseCategories(json);
    }

    /** Never null; categories and groups that fail to parse are left out. */
    public static ArrayList<OnlineResCategory> parseCategories(JSONObject json) {
        ArrayList<OnlineResCategory> categories = new ArrayList<OnlineResCategory>();
        // A null document, or one without a "data" array, yields the empty list, not null.
        JSONArray data = json == null ? null : json.optJSONArray("data");
        if (data == null) {
            return categories;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            // Only entries with a "groups" key become categories. A category whose groups all fail
            // still appears, with an empty group list.
            if (item == null || !item.has("groups")) {
                continue;
            }
            OnlineResCategory category = new OnlineResCategory();
            category.name = item.optString("name");
            // The title falls back to the name, e.g. {"name":"frames"} gives title "frames".
            category.title = item.optString("title", category.name);
            category.groups = new ArrayList<OnlineResGroup>();
            JSONArray groups = item.optJSONArray("groups");
            for (int g = 0; groups != null && g < groups.length(); g++) {
                OnlineResGroup group = parseGroup(groups.optJSONObject(g));
                if (group != null) {
                    category.groups.add(group);
                }
            }
            categories.add(category);
        }
        return categories;
    }

    private static OnlineResGroup parseGroup(JSONObject json) {
        // A group needs a "type" key; without one it is dropped from its category.
        if (json == null || !json.has("type")) {
            return null;
        }
        OnlineResGroup group = new OnlineResGroup();
        group.id = json.optString("id");
        group.type = OnlineResTypes.stringToType(json.optString("type"));
        group.name = json.optString("name");
        // optInt gives 0 for a missing version.
        group.version = json.optInt("version");
        group.resInfos = new ArrayList<TResInfo>();
        JSONArray packs = json.optJSONArray("magsArray");
        // Packs that parse to null (no positive rid) are skipped, so resInfos can be shorter than
        // magsArray.
        for (int i = 0; packs != null && i < packs.length(); i++) {
            TResInfo info = parse(packs.optJSONObject(i), group.type);
            if (info != null) {
                group.resInfos.add(info);
            }
        }
        return group;
    }

    public static TResInfo parse(JSONObject json, EOnlineResType type) {
        return parseResInfo(json, type);
    }

    /** Returns null for a null object or one without a positive "rid". */
    public static TResInfo parseResInfo(JSONObject json, EOnlineResType type) {
        // optInt returns 0 for a missing rid, so e.g. {"name":"x"} is rejected, while {"rid":12}
        // gives a pack named "12".
        if (json == null || json.optInt("rid") <= 0) {
            return null;
        }
        TResInfo info = new TResInfo();
        info.resId = json.optInt("rid");
        info.name = json.optString("name", String.valueOf(info.resId));
        info.icon = json.optString("icon");
        info.zipUrl = json.optString("zipUrl");
        info.version = json.optString("version");
        info.otherAppStoreId = json.optString("otherAppStoreId");
        info.dlUrl = json.optString("dlUrl");
        info.shareStyleID = json.optString("shareStyleID");
        info.needReviewing = json.optBoolean("needReviewing");
        // Every parsed pack is marked as an online resource.
        info.setResType(EResType.ONLINE);

        JSONObject wx = json.optJSONObject("WXMomentsShareInfo");
        // Either share block alone is enough to set needSharing; with both present the pack
        // carries both infos.
        if (wx != null) {
            info.needSharing = true;
            info.wxdlShareInfo = new WXDLShareInfo();
            info.wxdlShareInfo.title = wx.optString("title");
            info.wxdlShareInfo.thumbUrl = wx.optString("thumbUrl");
            info.wxdlShareInfo.description = wx.optString("description");
            info.wxdlShareInfo.webpageUrl = wx.optString("webpageUrl");
            info.wxdlShareInfo.message = wx.optString("message");
        }
        JSONObject sina = json.optJSONObject("SinaDLShareInfo");
        if (sina != null) {
            info.needSharing = true;
            info.sinadlShareInfo = new SINADLShareInfo();
            info.sinadlShareInfo.imageUrl = sina.optString("imageUrl");
            info.sinadlShareInfo.message = sina.optString("message");
        }
        return info;
    }
}
