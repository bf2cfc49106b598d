/*
 * Shared names: the preferences file, the extras the task screens read, and a status key that init
 * writes.
 */
package com.drabevia.sdk.mduisdk;

public class Constants {
    public static final String PREFS_NAME = "mdtec_sdk";
    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_TITLE = "TITLE";
    public static final String EXTRA_NOVEL = "NOVEL";
    public static final String USER_STATUS = "user_status";
}
