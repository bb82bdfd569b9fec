/*
 * Wraps org.json lookups so that a null object, a null key, a missing key or an explicit JSON null
 * all give the caller's default. Every object getter goes through has before calling the matching
 * opt method, so the opt method only sees keys that hold a non-null value, and its own fallback
 * covers a value of the wrong type. The many aliases all delegate to getJSONObject or
 * getJSONArray.
 */
package unnamed;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe org.json getters: a missing key, a wrong type or a null object gives the default
 * (0, false, null or the given value) instead of an exception.
 */
public class JsonUtils {

    private static final String TAG = "JsonUtils";

    private static boolean has(JSONObject obj, String key) {
        // isNull is checked as well as has, so a key whose value is an explicit JSON null counts
        // as missing rather than reaching optString or another opt method.
        return obj != null && key != null && obj.has(key) && !obj.isNull(key);
    }

    public static String getString(JSONObject obj, String key) {
        return getString(obj, key, null);
    }

    public static String getString(JSONObject obj, String key, String def) {
        // def is passed on to optString as well, so it is returned both when the key is absent and
        // when optString falls back.
        return has(obj, key) ? obj.optString(key, def) : def;
    }

    public static String optString(JSONObject obj, String key) {
        // Gives "" instead of null, which suits callers that concatenate or compare the result
        // directly.
        return getString(obj, key, "");
    }

    public static int getInt(JSONObject obj, String key) {
        return getInt(obj, key, 0);
    }

    public static int getInt(JSONObject obj, String key, int def) {
        return has(obj, key) ? obj.optInt(key, def) : def;
    }

    public static long getLong(JSONObject obj, String key) {
        // Both paths give 0, so a missing key and a stored 0 look the same to the caller.
        return has(obj, key) ? obj.optLong(key, 0) : 0;
    }

    public static float getFloat(JSONObject obj, String key) {
        // The double is narrowed to float, so large or very precise values lose precision.
        return has(obj, key) ? (float) obj.optDouble(key, 0) : 0f;
    }

    public static boolean getBoolean(JSONObject obj, String key) {
        // Short-circuits to false when the key is absent or null, without calling optBoolean.
        return has(obj, key) && obj.optBoolean(key, false);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        // Returns null when the key holds something other than an object, such as an array or a
        // string.
        return has(obj, key) ? obj.optJSONObject(key) : null;
    }

    public static JSONObject getJsonObject(JSONObject obj, String key) {
        return getJSONObject(obj, key);
    }

    public static JSONObject getObject(JSONObject obj, String key) {
        return getJSONObject(obj, key);
    }

    public static JSONObject optJSONObject(JSONObject obj, String key) {
        return getJSONObject(obj, key);
    }

    public static JSONArray getJSONArray(JSONObject obj, String key) {
        return has(obj, key) ? obj.optJSONArray(key) : null;
    }

    public static JSONArray getJsonArray(JSONObject obj, String key) {
        return getJSONArray(obj, key);
    }

    public static JSONArray getArray(JSONObject obj, String key) {
        return getJSONArray(obj, key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        // optJSONObject gives null for an index out of range and for an element that is not an
        // object, so a negative index is safe to pass here too.
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        return getJSONObject(array, index);
    }

    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        return getJSONObject(array, index);
    }

    public static JSONObject getObjectAt(JSONArray array, int index) {
        return getJSONObject(array, index);
    }

    public static JSONObject getObject(JSONArray array, int index) {
        return getJSONObject(array, index);
    }

    public static void log(String tag, int priority, String msg) {
        // A null tag falls back to TAG, and String.valueOf turns a null message into "null", so
        // Log.println always gets non-null text.
        Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
    }
}
