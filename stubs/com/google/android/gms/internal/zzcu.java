package com.google.android.gms.internal;

// Stand-in for a part of the Google Play services ads library (not served by any registry);
// only the members that its split-out anonymous classes zz*$N call. Nothing in the app uses it.
import android.view.View;
import android.webkit.WebView;

public abstract class zzcu {
    public abstract void zzf(View view);

    public abstract void zza(zzcr content, WebView webView, String text, boolean fromWebView);
}
