/*
 * Splits the query of an address into a key-value map.
 */
package com.qd.ui.biz;

import java.util.HashMap;
import java.util.Map;

/** Reads the query parameters of an address. */
public class CRequest {
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        // Splitting on '#' as well puts fragment pairs in the map, so "a?x=1#y=2" gives x and y.
        // Pairs without "=" or with an empty key are skipped, later duplicates win, and values
        // stay encoded.
        for (String pair : url.substring(start + 1).split("[&#]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
