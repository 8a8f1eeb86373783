/* Stand-in for the Tencent push service's config (com.tencent.android.tpush): keeps what it is set in the app's preferences. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static final String PREFS = "XGPushConfig";
    private static boolean huaweiDebug;

    /**
     * Only stores the flag in a private field nothing reads; the Tencent SDK turns on
     * Huawei-channel debug mode with it.
     */
    public static void setHuaweiDebug(boolean debug) {
        huaweiDebug = debug;
    }

    public static void setMiPushAppId(Context context, String appId) {
        put(context, "mi_app_id", appId);
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        put(context, "mi_app_key", appKey);
    }

    public static void setMzPushAppId(Context context, String appId) {
        put(context, "mz_app_id", appId);
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        put(context, "mz_app_key", appKey);
    }

    public static void setOppoPushAppId(Context context, String appId) {
        put(context, "oppo_app_id", appId);
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
        put(context, "oppo_app_key", appKey);
    }

    static void put(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
