/*
 * Callback that, when given an engine, calls the outer zzcp's zza with the JSONObject captured at
 * construction and does not use the engine.
 */
package com.google.android.gms.internal;

import org.json.JSONObject;

class zzcp$1 implements zzlm.zzc {
    final JSONObject val$zzatr;
    final zzcp val$zzats;

    zzcp$1(zzcp outer, JSONObject jSONObject) {
        this.val$zzats = outer;
        this.val$zzatr = jSONObject;
    }

    public void zzb(zzfz engine) {
        this.val$zzats.zza(this.val$zzatr);
    }

    @Override
    public void zzd(Object o) {
        zzb((zzfz) o);
    }
}
