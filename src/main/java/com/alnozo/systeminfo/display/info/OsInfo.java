/*
 * Returns operating-system details from Build, the default Locale and system properties, plus one
 * fixed string.
 */
package com.alnozo.systeminfo.display.info;

import android.os.Build;

import java.util.Locale;

/**
 * Provides information about the OS.
 */
public class OsInfo {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsName() {
        return System.getProperty("os.name");
    }

    public static String getPlatformVersion() {
        // A literal, the same on every device; nothing is read here.
        return "3.0.15-I9100";
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // The language name is given in the default locale's own language.
        return locale.getDisplayLanguage();
    }

    public static String getFileEncoding() {
        return System.getProperty("file.encoding");
    }

    public static String getUserRegion() {
        return System.getProperty("user.region");
    }

}
