/*
 * Callback that, when given an engine, calls the static zzcp.zza with true, then calls zzc with
 * the engine, then zzhj, then zzk(3), in that order.
 */
package com.google.android.gms.internal;

class zzcp$3 implements zzlm.zzc {
    final zzcp val$zzats;

    zzcp$3(zzcp outer) {
        this.val$zzats = outer;
    }

    public void zzb(zzfz engine) {
        zzcp.zza(this.val$zzats, true);
        this.val$zzats.zzc(engine);
        this.val$zzats.zzhj();
        this.val$zzats.zzk(3);
    }

    @Override
    public void zzd(Object o) {
        zzb((zzfz) o);
    }
}
