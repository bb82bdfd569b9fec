package com.brinedor.ad;

import java.util.ArrayList;
import java.util.List;

/**
 * What this session reports with the heartbeat: the push tokens and the functions used and saved.
 */
public class FotoCustomReport {
    public static String xgToken;
    public static String googleToken;
    public static final List<String> userUsedFunction = new ArrayList<>();
    public static final List<String> userSavedFunction = new ArrayList<>();

    // Each name is listed once.
    public static void addStringToArray(List<String> list, String value) {
        synchronized (list) {
            if (value != null && !list.contains(value)) {
                list.add(value);
            }
        }
    }
}
