/*
 * Callback that hands each engine it receives to the outer zzcp's zzd; zzd(Object) casts to zzfz
 * first, so any other argument type throws ClassCastException.
 */
package com.google.android.gms.internal;

class zzcp$6 implements zzlm.zzc {
    final zzcp val$zzats;

    zzcp$6(zzcp outer) {
        this.val$zzats = outer;
    }

    public void zzb(zzfz engine) {
        this.val$zzats.zzd(engine);
    }

    @Override
    public void zzd(Object o) {
        zzb((zzfz) o);
    }
}
