/*
 * Variant of zzg that always returns the second argument and ignores the first.
 */
package com.google.android.gms.internal;

import android.support.annotation.Nullable;

final class zzdn$1 extends zzdn {
    public String zzg(@Nullable String str, String str2) {
        return str2;
    }
}
