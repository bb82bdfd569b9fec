package com.brinedor.ad;

import android.content.Context;
import android.util.Log;

/**
 * The heartbeat that reports FotoCustomReport once the push token is known. There is no ad
 * server to receive it here, so the report is only logged.
 */
public class HeartBeatAsyncTask {
    public static void beat(Context context, boolean isGoogle) {
        String token = isGoogle ? FotoCustomReport.googleToken : FotoCustomReport.xgToken;
        Log.d("HeartBeat", "token=" + token + " used=" + FotoCustomReport.userUsedFunction
                + " saved=" + FotoCustomReport.userSavedFunction);
    }
}
