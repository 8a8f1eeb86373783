package com.quadania.mobileappsdk.common;

public class ZTGiantTools {
    /** This build is the domestic SDK. */
    public static boolean isOverseas() {
        return false;
    }
}
