/*
 * Callable that initializes the object returned by zzu.zzgl() with the captured Context; call
 * delegates to zzdb and yields null once initialization returns.
 */
package com.google.android.gms.internal;

import android.content.Context;

import java.util.concurrent.Callable;

final class zzdi$1 implements Callable {
    final Context val$zzamt;

    zzdi$1(Context context) {
        this.val$zzamt = context;
    }

    public Void zzdb() {
        com.google.android.gms.ads.internal.zzu.zzgl().initialize(this.val$zzamt);
        return null;
    }

    @Override
    public Object call() {
        return zzdb();
    }
}
