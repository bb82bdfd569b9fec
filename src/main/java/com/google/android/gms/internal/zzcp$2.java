/*
 * Callback whose run method has an empty body, so invoking it changes nothing.
 */
package com.google.android.gms.internal;

class zzcp$2 implements zzlm.zza {
    final zzcp val$zzats;

    zzcp$2(zzcp outer) {
        this.val$zzats = outer;
    }

    @Override
    public void run() {
    }
}
