/*
 * Builds a URL query string from parallel name and value arrays, percent-encoding only the values
 * as UTF-8.
 */
package com.fanzhou.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    /**
     * "?a=1&b=2" with each value URL-encoded, or "" when there are no names.
     */
    public static String buildQuery(String[] names, Object[] values) {
        StringBuilder query = new StringBuilder();
        try {
            for (int i = 0; i < names.length; i++) {
                // Only the first pair gets "?" and the rest "&". Names go in unencoded and each
                // value passes through String.valueOf, so {"a","b"} with {1,"x y"} gives
                // ?a=1&b=x+y.
                query.append(i == 0 ? "?" : "&").append(names[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(values[i]), "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return query.toString();
    }
}
