package com.quadania.mobileappsdk.common;

/** Turns a server failure into the text shown to the user. */
public class ZTException {
    public static String ServerFail(String detail, int code) {
        if (detail == null || detail.length() == 0) {
            return "server error (" + code + ")";
        }
        return detail + " (" + code + ")";
    }
}
