/*
 * Produces a fresh TreeSet with natural ordering on every bg call, so elements must be mutually
 * Comparable.
 */
package com.google.android.gms.internal;

import java.util.TreeSet;

class zzapb$7 implements zzapg {
    final zzapb val$blA;

    zzapb$7(zzapb outer) {
        this.val$blA = outer;
    }

    @Override
    public Object bg() {
        return new TreeSet();
    }
}
