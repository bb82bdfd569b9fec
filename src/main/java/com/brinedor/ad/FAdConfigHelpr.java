package com.brinedor.ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The house-ad settings, kept in the "FAdConfigHelpr" preferences. Without a stored setting the
 * API wall is on and may refresh.
 */
public class FAdConfigHelpr {
    private static FAdConfigHelpr instance;
    private final SharedPreferences prefs;

    private FAdConfigHelpr(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("FAdConfigHelpr", Context.MODE_PRIVATE);
    }

    public static synchronized FAdConfigHelpr getInstance(Context context) {
        if (instance == null) {
            instance = new FAdConfigHelpr(context);
        }
        return instance;
    }

    public boolean needApiWall() {
        return prefs.getBoolean("needApiWall", true);
    }

    public boolean needApiWallRefresh() {
        return needApiWall() && prefs.getBoolean("needApiWallRefresh", true);
    }

    public void recAdClickedTime(Context context) {
        prefs.edit().putLong("adClickedTime", System.currentTimeMillis()).apply();
    }
}
