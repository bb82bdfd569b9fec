/*
 * Produces a new zzapf from its no-argument constructor each time bg is called.
 */
package com.google.android.gms.internal;

class zzapb$3 implements zzapg {
    final zzapb val$blA;

    zzapb$3(zzapb outer) {
        this.val$blA = outer;
    }

    @Override
    public Object bg() {
        return new zzapf();
    }
}
