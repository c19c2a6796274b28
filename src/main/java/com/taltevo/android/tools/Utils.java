/*
 * String checks; isNullString counts the trimmed length, so "  " is treated as empty.
 */
package com.taltevo.android.tools;

public class Utils {

    /**
     * True for null, an empty string, or one of only whitespace.
     */
    public static boolean isNullString(String str) {
        return str == null || str.trim().length() == 0;
    }
}
