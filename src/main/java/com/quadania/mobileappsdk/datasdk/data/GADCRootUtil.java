/*
 * Treats the device as rooted if the build tags contain test-keys or an su file exists at one of
 * the fixed paths; the first sign found returns true.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.os.Build;

import java.io.File;

public class GADCRootUtil {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    /** A test-keys build, or an su binary in one of the usual places. */
    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // Only existence is checked; a path the app cannot see counts as absent.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
