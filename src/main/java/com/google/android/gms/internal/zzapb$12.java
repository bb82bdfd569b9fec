/*
 * Produces a fresh TreeMap with natural key ordering on every bg call, so keys added later must be
 * mutually Comparable.
 */
package com.google.android.gms.internal;

import java.util.TreeMap;

class zzapb$12 implements zzapg {
    final zzapb val$blA;

    zzapb$12(zzapb outer) {
        this.val$blA = outer;
    }

    @Override
    public Object bg() {
        return new TreeMap();
    }
}
