/*
 * Runnable that, when run, calls the static zzbb.zzc with the captured outer instance.
 */
package com.google.android.gms.internal;

class zzbb$2 implements Runnable {
    final zzbb val$zzaif;

    zzbb$2(zzbb outer) {
        this.val$zzaif = outer;
    }

    @Override
    public void run() {
        zzbb.zzc(this.val$zzaif);
    }
}
