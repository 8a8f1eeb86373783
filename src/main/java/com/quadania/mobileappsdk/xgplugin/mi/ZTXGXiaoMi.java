/*
 * Logs an init line, then passes the caller's app id and key to XGPushConfig's MiPush setters, id
 * first.
 */
package com.quadania.mobileappsdk.xgplugin.mi;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;
import com.quadania.mobileappsdk.log.GiantSDKLog;

public class ZTXGXiaoMi {

    private static final String CLASS_TAG = "ZT_XG_Xiao_Mi";
    private static final String TAG = "GiantSDKPushPro";

    public static void init(Context appContext, String appId, String appKey) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":init");
        try {
            XGPushConfig.setMiPushAppId(appContext, appId);
            XGPushConfig.setMiPushAppKey(appContext, appKey);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+": init,exception "+e.getMessage());
        }
    }
}
