/*
 * Treats null, empty and whitespace-only strings alike as blank, by trimming before the length
 * test.
 */
package com.fanzhou.util;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
