/*
 * Produces a fresh, empty ArrayList on every bg call, so no instance is shared.
 */
package com.google.android.gms.internal;

import java.util.ArrayList;

class zzapb$11 implements zzapg {
    final zzapb val$blA;

    zzapb$11(zzapb outer) {
        this.val$blA = outer;
    }

    @Override
    public Object bg() {
        return new ArrayList();
    }
}
