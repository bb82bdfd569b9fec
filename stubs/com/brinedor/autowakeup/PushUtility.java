/*
 * Stand-in for the push library's wake-up helper (an outside push service): it records when the
 * app was last used, which the push service would read.
 */
package com.brinedor.autowakeup;

import android.content.Context;

public class PushUtility {
    public static void updateTimestampAfterAppUsed(Context context) {
        context.getSharedPreferences("push_utility", Context.MODE_PRIVATE).edit()
                .putLong("last_used", System.currentTimeMillis()).apply();
    }
}
