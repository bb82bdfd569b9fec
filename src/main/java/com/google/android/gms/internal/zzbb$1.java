/*
 * Runnable that, when run, calls the static zzbb.zzb with the captured outer instance.
 */
package com.google.android.gms.internal;

class zzbb$1 implements Runnable {
    final zzbb val$zzaif;

    zzbb$1(zzbb outer) {
        this.val$zzaif = outer;
    }

    @Override
    public void run() {
        zzbb.zzb(this.val$zzaif);
    }
}
