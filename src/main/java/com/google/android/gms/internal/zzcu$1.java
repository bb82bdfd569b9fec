/*
 * Runnable that passes the View captured at construction to the outer zzcu's zzf, so the call
 * happens whenever run is invoked.
 */
package com.google.android.gms.internal;

import android.view.View;

class zzcu$1 implements Runnable {
    final View val$zzauw;
    final zzcu val$zzaux;

    zzcu$1(zzcu outer, View view) {
        this.val$zzaux = outer;
        this.val$zzauw = view;
    }

    @Override
    public void run() {
        this.val$zzaux.zzf(this.val$zzauw);
    }
}
