/*
 * Supplies instances for a type by handing the stored Type to the stored zzaod's zza method each
 * time bg is called.
 */
package com.google.android.gms.internal;

import java.lang.reflect.Type;

class zzapb$5 implements zzapg {
    final Type val$blz;
    final zzapb val$blA;
    final zzaod val$blD;

    zzapb$5(zzapb outer, zzaod creator, Type type) {
        this.val$blA = outer;
        this.val$blD = creator;
        this.val$blz = type;
    }

    @Override
    public Object bg() {
        return this.val$blD.zza(this.val$blz);
    }
}
