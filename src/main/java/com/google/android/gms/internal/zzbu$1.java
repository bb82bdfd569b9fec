/*
 * Runnable that, when run, calls the static zzbu.zza with the captured outer instance.
 */
package com.google.android.gms.internal;

class zzbu$1 implements Runnable {
    final zzbu val$zzajc;

    zzbu$1(zzbu outer) {
        this.val$zzajc = outer;
    }

    @Override
    public void run() {
        zzbu.zza(this.val$zzajc);
    }
}
