/*
 * Opens SharedPreferences in MODE_PRIVATE through prefs, either in DEFAULT_FILE or in a named
 * file. Overloads accept the Context first, the key first, or no Context at all. Every path ends
 * in the same getter, or in an edit followed by apply(). apply() updates the in-memory values at
 * once and writes to disk in the background, so a read right after a put sees the new value.
 * Several methods are only aliases with other names or another argument order. Share records are
 * per-resource booleans stored under a key prefix in the default file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.calmedex.application.CalmedexApplication;

/**
 * SharedPreferences helpers. Values without a file name go to one default file; the forms
 * without a Context use the application context.
 */
public class PreferenceHelper {

    public static final String DEFAULT_FILE = "calmedex_prefs";

    /**
     * Keys of the settings switches, all stored in DEFAULT_FILE.
     */
    public static final String KEY_FILTER = "setting_filter";
    public static final String KEY_FOTO_BEAUTY = "setting_foto_beauty";
    public static final String KEY_REALBEAUTY = "setting_realbeauty";
    public static final String KEY_REALTIME = "setting_realtime";
    public static final String KEY_SOUND = "setting_sound";

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        // The application context must already be set before any form without a Context is used.
        return prefs(CalmedexApplication.appContext, DEFAULT_FILE);
    }

    // Context first, default file

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context, DEFAULT_FILE).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context, DEFAULT_FILE).edit().putBoolean(key, value).apply();
    }

    /**
     * Same as putBoolean(Context, String, boolean).
     */
    public static void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context, DEFAULT_FILE).getInt(key, def);
    }

    // Context first, named file

    public static void putBooleanInFile(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    /**
     * Overload resolution depends on the third argument. getInt(ctx, "k", 5) reads DEFAULT_FILE
     * with default 5, while getInt(ctx, "f", "k") reads file f with default 0.
     */
    public static int getInt(Context context, String file, String key) {
        return prefs(context, file).getInt(key, 0);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String file, String key) {
        // Returns null when the key is absent.
        return prefs(context, file).getString(key, null);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void saveString(Context context, String file, String key, String value) {
        // Same as putString(Context, String, String, String).
        putString(context, file, key, value);
    }

    // no Context, default file

    public static boolean getBoolean(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return getPreferences().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    // key first, then Context (settings switches)

    public static boolean getBoolean(String key, Context context, boolean def) {
        // Only the argument order differs from getBoolean(Context, String, boolean).
        return getBoolean(context, key, def);
    }

    public static void setSwitch(String key, Context context, boolean on) {
        putBoolean(context, key, on);
    }

    public static String getString(String key, Context context, String def) {
        // Unlike getString(Context, file, key), this form reads DEFAULT_FILE and takes its own
        // default.
        return prefs(context, DEFAULT_FILE).getString(key, def);
    }

    public static void putString(String key, Context context, String value) {
        prefs(context, DEFAULT_FILE).edit().putString(key, value).apply();
    }

    // Share-to-unlock records, one per resource id

    public static void markShared(com.calmedex.model.res.TResInfo info) {
        // For example, resId 42 is stored as "shared_res_42" = true.
        getPreferences().edit().putBoolean("shared_res_" + info.resId, true).apply();
    }

    public static boolean hasShared(com.calmedex.model.res.TResInfo info) {
        return getPreferences().getBoolean("shared_res_" + info.resId, false);
    }

    /** Records that the share style (a server share-style id) was shared. */
    public static void saveShareStyleId(String styleId) {
        // Uses its own prefix, so a style id cannot collide with a resource record.
        getPreferences().edit().putBoolean("shared_style_" + styleId, true).apply();
    }

    /**
     * Same check as hasShared.
     */
    public static boolean isShared(com.calmedex.model.res.TResInfo info) {
        return hasShared(info);
    }
}
