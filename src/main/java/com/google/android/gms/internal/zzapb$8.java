/*
 * Creates an empty EnumSet for a declared type, reading the element class from the type's first
 * type argument.
 */
package com.google.android.gms.internal;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

class zzapb$8 implements zzapg {
    final Type val$blz;
    final zzapb val$blA;

    zzapb$8(zzapb outer, Type type) {
        this.val$blA = outer;
        this.val$blz = type;
    }

    @Override
    public Object bg() {
        // A raw EnumSet type has no type argument, so it fails below; for EnumSet<Color> the
        // argument is Color.class, and noneOf(Color.class) is returned.
        if (this.val$blz instanceof ParameterizedType) {
            Type type = ((ParameterizedType) this.val$blz).getActualTypeArguments()[0];
            if (type instanceof Class) {
                return EnumSet.noneOf((Class) type);
            }
            // A type argument that is not a Class, such as a wildcard or type variable, also
            // fails.
            String str = "Invalid EnumSet type: ";
            String valueOf = String.valueOf(this.val$blz.toString());
            throw new zzaoi(valueOf.length() != 0 ? str.concat(valueOf) : new String(str));
        }
        String str2 = "Invalid EnumSet type: ";
        String valueOf2 = String.valueOf(this.val$blz.toString());
        throw new zzaoi(valueOf2.length() != 0 ? str2.concat(valueOf2) : new String(str2));
    }
}
