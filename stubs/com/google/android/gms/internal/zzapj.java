package com.google.android.gms.internal;

// Stand-in for a part of the Google Play services ads library (not served by any registry);
// only the members that its split-out anonymous classes zz*$N call. Nothing in the app uses it.
public abstract class zzapj {
    public abstract Object zzf(Class c) throws Exception;

    // Allocation without a constructor is not available here: every call fails.
    public static zzapj bl() {
        return new zzapj() {
            @Override
            public Object zzf(Class c) {
                throw new UnsupportedOperationException("Cannot allocate " + c);
            }
        };
    }
}
