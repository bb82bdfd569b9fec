/*
 * Builds one look group from its JSON object. It fills localized names and descriptions with
 * fallbacks and parses each entry of "items" into a PackItem tagged with this group's id. getItems
 * returns the parsed list itself, so callers share it and can change it.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A look group of GroupsInfo.json with its items. */
public class PackCategory {
    private int id, size;
    private String name, nameEn, nameTw, descriptionCn, descriptionTw, descriptionEn;
    private final ArrayList<PackItem> items = new ArrayList<PackItem>();

    public static PackCategory fromJson(JSONObject o) {
        PackCategory c = new PackCategory();
        c.id = o.optInt("id");
        c.size = o.optInt("size");
        c.name = o.optString("name");
        // Missing English and Traditional names fall back to "name", e.g. {"name":"Retro"} gives
        // all three as "Retro".
        c.nameEn = o.optString("nameEn", c.name);
        c.nameTw = o.optString("nameTw", c.name);
        c.descriptionCn = o.optString("descriptionCn");
        c.descriptionEn = o.optString("descriptionEn", c.descriptionCn);
        c.descriptionTw = o.optString("descriptionTw", c.descriptionCn);
        JSONArray arr = o.optJSONArray("items");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            // The group id is passed as the default tag, used when an item has no "tag" of its
            // own.
            c.items.add(PackItem.fromJson(arr.optJSONObject(i), String.valueOf(c.id)));
        }
        return c;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getNameEn() { return nameEn; }
    public String getNameTw() { return nameTw; }
    public String getDescriptionCn() { return descriptionCn; }
    public String getDescriptionTw() { return descriptionTw; }
    public String getDescriptionEn() { return descriptionEn; }
    public int getSize() { return size; }
    public ArrayList<PackItem> getItems() { return items; }
}
