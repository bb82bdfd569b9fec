/*
 * Produces a fresh LinkedHashMap on every bg call, whose iteration follows the order in which
 * entries were inserted.
 */
package com.google.android.gms.internal;

import java.util.LinkedHashMap;

class zzapb$2 implements zzapg {
    final zzapb val$blA;

    zzapb$2(zzapb outer) {
        this.val$blA = outer;
    }

    @Override
    public Object bg() {
        return new LinkedHashMap();
    }
}
