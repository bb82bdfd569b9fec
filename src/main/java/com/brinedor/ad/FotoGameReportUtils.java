package com.brinedor.ad;

import android.content.Context;

/**
 * A user tag counter in the "FotoGameReportUtils" preferences, lowered by one on each start and
 * never below zero.
 */
public class FotoGameReportUtils {
    private static final FotoGameReportUtils INSTANCE = new FotoGameReportUtils();

    public static FotoGameReportUtils getInstance() {
        return INSTANCE;
    }

    public void decreaseUserTAG(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("FotoGameReportUtils", Context.MODE_PRIVATE);
        int tag = prefs.getInt("userTAG", 0);
        if (tag > 0) {
            prefs.edit().putInt("userTAG", tag - 1).apply();
        }
    }
}
