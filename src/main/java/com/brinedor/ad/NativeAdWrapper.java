package com.brinedor.ad;

import android.app.Activity;
import android.content.Intent;

/**
 * Native SDK ads. None ever loads here, so no activity result belongs to one: every result is
 * left to the caller (true).
 */
public class NativeAdWrapper {
    public static boolean nativeAdHandleResult(int requestCode, int resultCode, Intent data, Activity activity) {
        return true;
    }
}
