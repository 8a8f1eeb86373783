/*
 * Logs an init line, then passes the caller's app id and key to XGPushConfig's Oppo push setters,
 * id first.
 */
package com.quadania.mobileappsdk.xgplugin.oppo;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;
import com.quadania.mobileappsdk.log.GiantSDKLog;

public class ZTXGOppo {

    private static final String CLASS_TAG = "ZT_XG_Oppo";
    private static final String TAG = "GiantSDKPush";

    public static void init(Context appContext, String appId, String appKey) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":init");
        try {
            XGPushConfig.setOppoPushAppId(appContext, appId);
            XGPushConfig.setOppoPushAppKey(appContext, appKey);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":init, exception:" + e.getMessage());
        }
    }

}
