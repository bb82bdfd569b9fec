/*
 * Variant of zzg that merges two comma-separated strings after trimming their outer commas.
 */
package com.google.android.gms.internal;

import android.support.annotation.Nullable;
import android.text.TextUtils;

final class zzdn$3 extends zzdn {
    // Strips leading and trailing commas.
    @Nullable
    private String zzau(@Nullable String str) {
        if (!TextUtils.isEmpty(str)) {
            int length = str.length();
            int i = 0;
            while (i < str.length() && str.charAt(i) == ',') {
                i++;
            }
            while (length > i && str.charAt(length - 1) == ',') {
                length--;
            }
            // A substring is taken only when a comma was removed; for ",," i reaches 2, length
            // stays 2, and the result is empty.
            if (!(i == 0 && length == str.length())) {
                str = str.substring(i, length);
            }
        }
        return str;
    }

    // Joins both trimmed values with a comma, skipping an empty one.
    public String zzg(@Nullable String str, String str2) {
        str = zzau(str);
        str2 = zzau(str2);
        // For example, ",a," and "b," trim to "a" and "b" and give "a,b"; a null or empty first
        // value returns the trimmed second value unchanged.
        return TextUtils.isEmpty(str) ? str2 : TextUtils.isEmpty(str2) ? str : new StringBuilder(String.valueOf(str).length() + 1 + String.valueOf(str2).length()).append(str).append(",").append(str2).toString();
    }
}
