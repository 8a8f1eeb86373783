/*
 * Expands permission-group names into the runtime permissions the SDK checks, and tests them
 * against the application context from Utils.getApp. Only the four groups listed are known. Any
 * other string, including another group name, is checked as a single permission.
 */
package com.quadania.mobileappsdk.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionUtils {
    /** The permissions of a group name ("android.permission-group.STORAGE"); others stand for themselves. */
    public static String[] getPermissions(String permission) {
        // A null argument makes this switch throw NullPointerException.
        switch (permission) {
            case "android.permission-group.STORAGE":
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case "android.permission-group.PHONE":
                return new String[]{Manifest.permission.READ_PHONE_STATE};
            case "android.permission-group.MICROPHONE":
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case "android.permission-group.CAMERA":
                return new String[]{Manifest.permission.CAMERA};
            default:
                return new String[]{permission};
        }
    }

    /** Whether every permission of the given names and groups is granted. */
    public static boolean isGranted(String... permissions) {
        // For example, isGranted("android.permission-group.STORAGE", CAMERA) checks three
        // permissions; with no arguments the list is empty and the result is true.
        List<String> all = new ArrayList<>();
        for (String p : permissions) {
            Collections.addAll(all, getPermissions(p));
        }
        for (String p : all) {
            // The first permission not granted ends the check with false.
            if (ContextCompat.checkSelfPermission(Utils.getApp(), p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
