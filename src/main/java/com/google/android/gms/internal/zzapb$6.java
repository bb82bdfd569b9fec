/*
 * Creates objects by invoking a stored no-argument Constructor and turns reflective failures into
 * unchecked errors.
 */
package com.google.android.gms.internal;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class zzapb$6 implements zzapg {
    final Constructor val$blE;
    final zzapb val$blA;

    zzapb$6(zzapb outer, Constructor constructor) {
        this.val$blA = outer;
        this.val$blE = constructor;
    }

    @Override
    public Object bg() {
        try {
            // newInstance accepts a null argument array as zero arguments.
            Object[] objArr = null;
            return this.val$blE.newInstance(objArr);
        } catch (InstantiationException e) {
            throw new RuntimeException(new StringBuilder(String.valueOf(this.val$blE).length() + 30).append("Failed to invoke ").append(this.val$blE).append(" with no args").toString(), e);
        } catch (InvocationTargetException e2) {
            // The constructor's own exception becomes the cause instead of the reflective wrapper;
            // the capacity adds 30 because the two fixed message pieces are 17 and 13 characters
            // long.
            throw new RuntimeException(new StringBuilder(String.valueOf(this.val$blE).length() + 30).append("Failed to invoke ").append(this.val$blE).append(" with no args").toString(), e2.getTargetException());
        } catch (IllegalAccessException e3) {
            throw new AssertionError(e3);
        }
    }
}
