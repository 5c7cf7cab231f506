/*
 * isRooted checks the build tags first and only then probes each path in SU_PATHS, returning true
 * at the first hit. False means neither sign was found.
 */
package com.alnozo.systeminfo.display;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted: an su binary in one of the usual system paths, or a
 * build signed with test keys.
 */
public class RootChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su"
    };

    public static boolean isRooted() {
        String tags = Build.TAGS;
        // Null tags count as no test-keys sign.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // Existence is enough; the file's permissions are not checked.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
