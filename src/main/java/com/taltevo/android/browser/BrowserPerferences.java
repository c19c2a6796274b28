/*
 * Holds the preference key under which acceptance of the disclaimer is kept.
 */
package com.taltevo.android.browser;

public class BrowserPerferences {
    public static final String KEY_DISCLAIMER_ACCEPTED = "key_disclaimer_accepted";
}
