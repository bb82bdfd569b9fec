/*
 * Callback that, when given an engine, calls the engine's zza with the name
 * "AFMA_updateActiveView" and the JSONObject captured at construction.
 */
package com.google.android.gms.internal;

import org.json.JSONObject;

class zzcp$5 implements zzlm.zzc {
    final JSONObject val$zzatt;
    final zzcp val$zzats;

    zzcp$5(zzcp outer, JSONObject jSONObject) {
        this.val$zzats = outer;
        this.val$zzatt = jSONObject;
    }

    public void zzb(zzfz engine) {
        engine.zza("AFMA_updateActiveView", this.val$zzatt);
    }

    @Override
    public void zzd(Object o) {
        zzb((zzfz) o);
    }
}
