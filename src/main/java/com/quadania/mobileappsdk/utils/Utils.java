package com.quadania.mobileappsdk.utils;

import android.annotation.SuppressLint;
import android.app.Application;

/** Holds the Application for the utilities. */
public class Utils {
    @SuppressLint("StaticFieldLeak")
    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    /** The Application given to init, else the process's current one. */
    public static Application getApp() {
        if (sApp == null) {
            try {
                sApp = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return sApp;
    }
}
