/*
 * Runnable that reads a WebView page's body text with a script and forwards it, along with the
 * captured zzcr and flag, to the outer zzcu's zza.
 */
package com.google.android.gms.internal;

import android.webkit.ValueCallback;
import android.webkit.WebView;

class zzcu$2 implements Runnable {
    final zzcr val$zzauz;
    final WebView val$zzava;
    final boolean val$zzavb;
    final zzcu val$zzaux;
    ValueCallback<String> zzauy;

    zzcu$2(zzcu outer, zzcr zzcr, WebView webView, boolean z) {
        this.val$zzaux = outer;
        this.val$zzauz = zzcr;
        this.val$zzava = webView;
        this.val$zzavb = z;
        this.zzauy = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                zzab(value);
            }

            public void zzab(String value) {
                val$zzaux.zza(val$zzauz, val$zzava, value, val$zzavb);
            }
        };
    }

    @Override
    public void run() {
        // When JavaScript is disabled, nothing is evaluated and zza is never called.
        if (this.val$zzava.getSettings().getJavaScriptEnabled()) {
            try {
                this.val$zzava.evaluateJavascript("(function() { return  {text:document.body.innerText}})();", this.zzauy);
            } catch (Throwable th) {
                // If evaluation throws, zza still receives an empty string in place of the page
                // text.
                this.zzauy.onReceiveValue("");
            }
        }
    }
}
