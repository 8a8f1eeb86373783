/*
 * Logs an init line, then passes the caller's app id and key to XGPushConfig's Mz push setters, id
 * first.
 */
package com.quadania.mobileappsdk.xgplugin.mz;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;
import com.quadania.mobileappsdk.log.GiantSDKLog;

public class ZTXGMeiZu {

    private static final String CLASS_TAG = "ZT_XGMeiZu";
    private static final String TAG = "GiantSDKPushPro";

    public static void init(Context appContext, String appId, String appKey) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":init");
        try {
            XGPushConfig.setMzPushAppId(appContext, appId);
            XGPushConfig.setMzPushAppKey(appContext, appKey);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":init, exception:" + e.getMessage());
        }
    }
}
