package com.quadania.mobileappsdk.datasdk.other;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.datasdk.data.GADCApp;
import com.quadania.mobileappsdk.datasdk.data.GADCAppUnid;
import com.quadania.mobileappsdk.datasdk.data.GADCBaseMsa;
import com.quadania.mobileappsdk.datasdk.data.GADCBattery;
import com.quadania.mobileappsdk.datasdk.data.GADCBuild;
import com.quadania.mobileappsdk.datasdk.data.GADCIData;
import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCMap2Json;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;

/**
 * The data collection's base: the SDK's config values (config.gadc.is_gp and the rest) and the
 * events it sends to the SDK server.
 */
public class IGADCBase {
    /** The SDK server's events; the server setting replaces its scheme, host and port. */
    public static final String EVENT_URL = "https://beacon.sdkvendor.example/gadc/event";

    public static GiantUserInfo mInstanceConfigInfo = IZTLibBase.getUserInfo();

    /**
     * Sends one event with the device's app unid; with isCollectBasedata, also the data that
     * GADCApp, GADCBuild, GADCBattery and GADCBaseMsa build, and the GAID, as JSON in base_data.
     * Until the MSA device id service has given an OAID, each event starts it first.
     */
    public static void onEvent(Context context, String gameId, String eventType, String eventData, int policyType,
                               boolean isCollectBasedata) {
        if (TextUtils.isEmpty(GADCPreferences.getOAId(context))) {
            GADCBaseMsa.initEntry(context);
        }
        RequestParams params = new RequestParams();
        params.put("game_id", gameId);
        params.put("event_type", eventType);
        params.put("event_data", eventData);
        params.put("policy_type", policyType + "");
        params.put("app_unid", GADCAppUnid.handleStorageAppUnid(context));
        if (isCollectBasedata) {
            GADCHashMap base = new GADCHashMap();
            GADCIData[] all = {new GADCApp(context), new GADCBuild(context), new GADCBattery(context), new GADCBaseMsa(context)};
            for (GADCIData data : all) {
                GADCHashMap map = data.build();
                if (map != null) {
                    base.putAll(map);
                }
            }
            base.put("gaid", GADCAppUnid.getGAID(context));
            params.put("base_data", GADCMap2Json.mapO2Json(base));
        }
        ZTHttpService.post().url(EVENT_URL).addParams(params).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
            @Override
            public void onSuccess(ZTHttpBaseBean bean) {
                GiantSDKLog.getInstance().d(IZTLibBase.TAG, "IGADCBase:onEvent -- " + bean.rawResponse);
            }

            @Override
            public void onNetFailure(Throwable e) {
                GiantSDKLog.getInstance().e(IZTLibBase.TAG, "IGADCBase:onEvent -- net failure " + e.getMessage());
            }
        });
    }
}
