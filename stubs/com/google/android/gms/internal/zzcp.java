package com.google.android.gms.internal;

// Stand-in for a part of the Google Play services ads library (not served by any registry);
// only the members that its split-out anonymous classes zz*$N call. Nothing in the app uses it.
import org.json.JSONObject;

public abstract class zzcp {
    private boolean zzatq;

    static void zza(zzcp outer, boolean value) {
        outer.zzatq = value;
    }

    public abstract void zza(JSONObject json);

    public abstract void zzc(zzfz engine);

    public abstract void zzd(zzfz engine);

    public abstract void zzhj();

    public abstract void zzk(int state);

    public abstract void destroy();
}
