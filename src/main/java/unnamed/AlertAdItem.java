package unnamed;

import org.json.JSONObject;

/**
 * One pop-up ad as the alert-ad server sends it; TAlertAdActivity gets it back as JSON.
 */
public class AlertAdItem {
    private final JSONObject json;

    public AlertAdItem(JSONObject json) {
        this.json = json;
    }

    public static String toJson(AlertAdItem item) {
        return item == null || item.json == null ? null : item.json.toString();
    }
}
