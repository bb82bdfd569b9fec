/*
 * Callback that calls destroy on the captured outer zzcp whenever its run method is invoked.
 */
package com.google.android.gms.internal;

class zzcp$4 implements zzlm.zza {
    final zzcp val$zzats;

    zzcp$4(zzcp outer) {
        this.val$zzats = outer;
    }

    @Override
    public void run() {
        this.val$zzats.destroy();
    }
}
