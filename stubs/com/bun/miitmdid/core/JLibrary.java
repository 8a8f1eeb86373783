/* Stand-in for the MSA device id service (com.bun.miitmdid.core): its entry keeps the application context. */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static Context appContext;

    public static void InitEntry(Context context) {
        appContext = context.getApplicationContext();
    }
}
