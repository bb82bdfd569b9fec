package com.brinedor.ad;

import android.content.Context;

/**
 * Per-session ad load records, kept in the "FotoAdStrategy" preferences.
 */
public class FotoAdStrategy {
    public static void clearLoadInfo(Context context) {
        context.getSharedPreferences("FotoAdStrategy", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
