package com.brinedor.ad;

import android.app.Activity;
import android.content.Context;

/**
 * The charge-lock screen (ads shown while the phone charges). That ad service is not rebuilt:
 * the lock stays off, so there is nothing to record or to suggest.
 */
public class ChargeScreenHelpr {
    private static final ChargeScreenHelpr INSTANCE = new ChargeScreenHelpr();
    private final ChargeHelpr chargeHelpr = new ChargeHelpr();

    public static ChargeScreenHelpr shareInstance() {
        return INSTANCE;
    }

    public ChargeHelpr getChargeHelpr() {
        return chargeHelpr;
    }

    public static class ChargeHelpr {
        public boolean checkChargeLock(Context context) {
            return false;
        }

        public void recordWhetherOpenChargeLock(Activity activity) {
        }

        public void popChargeTipsActivity(Activity activity, int enterAnim) {
        }
    }
}
