package unnamed;

import org.json.JSONObject;

/** One downloadable look of a look group (an entry of GroupsInfo.json). The tag is its group's id. */
public class PackItem {
    private int id;
    private String nameCn, nameEn, tag, ver, link, smallIcon, bigIcon;
    private boolean needReviewing;

    public static PackItem fromJson(JSONObject o, String groupTag) {
        PackItem item = new PackItem();
        item.id = o.optInt("id");
        item.nameCn = o.optString("nameCn");
        item.nameEn = o.optString("nameEn", item.nameCn);
        item.tag = o.optString("tag", groupTag);
        item.ver = o.optString("ver", null);
        item.needReviewing = o.optBoolean("needReviewing");
        item.link = o.optString("link");
        item.smallIcon = o.optString("smallIcon");
        item.bigIcon = o.optString("bigIcon", item.smallIcon);
        return item;
    }

    public int getId() { return id; }
    public String getNameCn() { return nameCn; }
    public String getNameEn() { return nameEn; }
    public String getTag() { return tag; }
    public String getVer() { return ver; }
    public boolean isNeedReviewing() { return needReviewing; }
    public String getLink() { return link; }
    public String getSmallIcon() { return smallIcon; }
    public String getBigIcon() { return bigIcon; }

    /** The icon is the key the image loaders cache it under. */
    @Override
    public String toString() {
        return smallIcon;
    }
}
