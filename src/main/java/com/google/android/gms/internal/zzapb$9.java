/*
 * Produces a fresh LinkedHashSet on every bg call, which keeps elements in insertion order.
 */
package com.google.android.gms.internal;

import java.util.LinkedHashSet;

class zzapb$9 implements zzapg {
    final zzapb val$blA;

    zzapb$9(zzapb outer) {
        this.val$blA = outer;
    }

    @Override
    public Object bg() {
        return new LinkedHashSet();
    }
}
