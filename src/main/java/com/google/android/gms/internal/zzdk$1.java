package com.google.android.gms.internal;

class zzdk$1 implements Runnable {
    final zzdk val$zzbih;

    zzdk$1(zzdk outer) {
        this.val$zzbih = outer;
    }

    /**
     * Runs zzdk.zza with the captured instance when executed.
     */
    @Override
    public void run() {
        zzdk.zza(this.val$zzbih);
    }
}
