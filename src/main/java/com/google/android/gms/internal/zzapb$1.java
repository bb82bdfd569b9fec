/*
 * Supplies instances for a type by handing the stored Type to the stored zzaod's zza method each
 * time bg is called.
 */
package com.google.android.gms.internal;

import java.lang.reflect.Type;

class zzapb$1 implements zzapg {
    final zzapb val$blA;
    final zzaod val$bly;
    final Type val$blz;

    zzapb$1(zzapb outer, zzaod creator, Type type) {
        this.val$blA = outer;
        this.val$bly = creator;
        this.val$blz = type;
    }

    @Override
    public Object bg() {
        return this.val$bly.zza(this.val$blz);
    }
}
