/*
 * Returns the first argument unless it is null, otherwise the second; an empty first argument is
 * kept.
 */
package com.google.android.gms.internal;

import android.support.annotation.Nullable;

final class zzdn$2 extends zzdn {
    public String zzg(@Nullable String str, String str2) {
        return str == null ? str2 : str;
    }
}
