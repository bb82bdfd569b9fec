/*
 * Callable that passes the value from the static zzdh.zza(outer) to the captured zzde's zza and
 * returns that result.
 */
package com.google.android.gms.internal;

import java.util.concurrent.Callable;

class zzdh$1 implements Callable {
    final zzdh val$zzbam;
    final zzde val$zzbal;

    zzdh$1(zzdh outer, zzde task) {
        this.val$zzbam = outer;
        this.val$zzbal = task;
    }

    @Override
    public Object call() {
        return this.val$zzbal.zza(zzdh.zza(this.val$zzbam));
    }
}
