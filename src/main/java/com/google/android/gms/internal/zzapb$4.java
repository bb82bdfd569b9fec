/*
 * Builds instances of a stored class through the helper returned by zzapj.bl(), which is fetched
 * once when this object is created.
 */
package com.google.android.gms.internal;

import java.lang.reflect.Type;

class zzapb$4 implements zzapg {
    private final zzapj blB = zzapj.bl();
    final Type val$blz;
    final Class val$blC;
    final zzapb val$blA;

    zzapb$4(zzapb outer, Class cls, Type type) {
        this.val$blA = outer;
        this.val$blC = cls;
        this.val$blz = type;
    }

    @Override
    public Object bg() {
        try {
            return this.blB.zzf(this.val$blC);
        } catch (Exception e) {
            // Any failure is rethrown unchecked with the full Type in the message; 116 is the
            // combined length of the fixed text pieces, so the builder starts large enough.
            throw new RuntimeException(new StringBuilder(String.valueOf(this.val$blz).length() + 116).append("Unable to invoke no-args constructor for ").append(this.val$blz).append(". ").append("Register an InstanceCreator with Gson for this type may fix this problem.").toString(), e);
        }
    }
}
