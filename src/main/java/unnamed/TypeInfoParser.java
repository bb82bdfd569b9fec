/*
 * Parses one art-text group into a ZiMuTypeInfo with one network-type TZiMuResInfo per listed
 * entry. Each entry gets its fields with optString and optBoolean defaults, and ShareInfoParser
 * adds the share fields.
 */
package unnamed;

import com.brinedor.fotoproedit.activity.zimu.TZiMuResInfo;
import com.calmedex.model.res.EResType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group of the art-text list: {"title", "list":[{"id","name","iconUrl","zipUrl", share fields}]}.
 * Null for a group without a title or without items.
 */
public class TypeInfoParser {

    public static ZiMuTypeInfo parse(JSONObject item) {
        JSONArray list = item.optJSONArray("list");
        // Only the presence of "title" is checked, so an empty title passes; a missing or empty
        // list gives null.
        if (!item.has("title") || list == null || list.length() == 0) {
            return null;
        }
        ZiMuTypeInfo type = new ZiMuTypeInfo();
        type.title = item.optString("title");
        for (int i = 0; i < list.length(); i++) {
            JSONObject obj = list.optJSONObject(i);
            // Entries that are not objects or have no id are skipped; if all are skipped, the
            // group is still returned with no infos.
            if (obj == null || !obj.has("id")) {
                continue;
            }
            TZiMuResInfo info = new TZiMuResInfo();
            info.setResType(EResType.NETWORK);
            info.resId = obj.optInt("id");
            info.name = obj.optString("name");
            info.icon = obj.optString("iconUrl");
            info.zipUrl = obj.optString("zipUrl");
            info.otherAppStoreId = obj.optString("otherAppStoreId");
            info.needReviewing = obj.optBoolean("needReviewing");
            ShareInfoParser.applyShareInfo(obj, info);
            type.infos.add(info);
        }
        return type;
    }
}
