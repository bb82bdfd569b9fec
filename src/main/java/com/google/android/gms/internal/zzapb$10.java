/*
 * Produces a fresh, empty LinkedList on every bg call, so callers never share an instance.
 */
package com.google.android.gms.internal;

import java.util.LinkedList;

class zzapb$10 implements zzapg {
    final zzapb val$blA;

    zzapb$10(zzapb outer) {
        this.val$blA = outer;
    }

    @Override
    public Object bg() {
        return new LinkedList();
    }
}
