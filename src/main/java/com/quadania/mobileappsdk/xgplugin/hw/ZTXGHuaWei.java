/*
 * Logs an init line and then turns on XGPushConfig.setHuaweiDebug. It catches any Throwable,
 * errors included, and logs it instead of letting it escape init.
 */
package com.quadania.mobileappsdk.xgplugin.hw;

import com.tencent.android.tpush.XGPushConfig;
import com.quadania.mobileappsdk.log.GiantSDKLog;

public class ZTXGHuaWei {

    private static final String CLASS_TAG = "ZT_XGHuaWei";
    private static final String TAG = "GiantSDKPushPro";

    public static void init() {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":init");
        try {
            XGPushConfig.setHuaweiDebug(true);
        } catch(Throwable ex) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":init, exception " + ex.getMessage());
        }
    }
}
