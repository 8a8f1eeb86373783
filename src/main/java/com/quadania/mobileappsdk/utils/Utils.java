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

    /** The process's current Application, else the one given to init. */
    public static Application getApp() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return app;
            }
        } catch (Exception e) {
            // no ActivityThread: keep the one given to init
        }
        return sApp;
    }
}
