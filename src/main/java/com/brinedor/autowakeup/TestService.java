package com.brinedor.autowakeup;

import android.content.Context;

/** Counts the photos in which a face was found (pref "setting"/"facecount"). */
public class TestService {
    public static void testFcount(Context context) {
        android.content.SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        sp.edit().putInt("facecount", sp.getInt("facecount", 0) + 1).apply();
    }
}
