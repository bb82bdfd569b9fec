package com.brinedor.ad;

import android.content.Context;

import com.brinedor.common.TCommonDB;

/**
 * The user record that ad mediation reads: the app's open count, or -1 while it is in the
 * background.
 */
public class FotoAdMediationDB {
    public static void setUserRecord(Context context, int record) {
        context.getSharedPreferences("FotoAdMediationDB", Context.MODE_PRIVATE).edit().putInt("userRecord", record).apply();
    }

    public static String getFlurryID(Context context) {
        return TCommonDB.getFlurryId(context);
    }
}
