/*
 * Shared keys and codes; FROM_NOTE marks uploads whose attachments belong to a note.
 */
package com.elnoren.mobile.common;

public class CommonConstants {

    public static final String EXTRA_SOURCE = "source";
    public static final int SOURCE_SCHEDULE = 1;
    public static final int FROM_NOTE = 2;
}
