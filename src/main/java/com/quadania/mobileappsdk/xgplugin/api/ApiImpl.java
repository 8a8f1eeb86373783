package com.quadania.mobileappsdk.xgplugin.api;

import android.content.Context;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.Utils;
import com.quadania.mobileappsdk.xgplugin.entity.PushMessage;

import org.json.JSONObject;

/**
 * The push's way into the SDK: pushes go to the game, receipts to the SDK server.
 */
public class ApiImpl {
    /** The SDK server's push receipts; the server setting replaces its scheme, host and port. */
    public static final String PUSH_RECV_URL = "https://beacon.sdkvendor.example/push/recv";
    private static final String TAG = "GiantSDK-Push";
    private static final ApiImpl instance = new ApiImpl();

    public static ApiImpl getInstance() {
        return instance;
    }

    /**
     * Hands the push to the game as message 81 of type "pushMessage"; without a running SDK it is
     * only logged.
     */
    public void sendPushMessage(PushMessage pushMsg) {
        try {
            ZTMessage message = new ZTMessage();
            message.errcode = 0;
            message.put("type", "pushMessage");

            JSONObject msgObj = new JSONObject();
            msgObj.put("msgId", pushMsg.msgId);
            msgObj.put("title", pushMsg.title);
            msgObj.put("content", pushMsg.content);
            msgObj.put("customContent", pushMsg.customContent);
            msgObj.put("activity", pushMsg.activity);
            msgObj.put("notificationActionType", pushMsg.notificationActionType);
            msgObj.put("msgType", pushMsg.msgType);

            message.put("msg", msgObj);
            IZTLibBase.getInstance().sendMessage(81, message);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, "ApiImpl:sendPushMessage -- exception " + e.getMessage());
        }
    }

    /**
     * Reports a receipt to the SDK server. actionType: 1 shown, 2 clicked, 3 pass-through message
     * (msgId 0). The game id is the one the last init kept, the account the one last bound.
     */
    public void getPushRecvUpload(int actionType, long msgId) {
        Context context = Utils.getApp();
        RequestParams params = new RequestParams();
        params.put("game_id", ZTSharedPrefs.getString(context, "game_id"));
        params.put("device_udid", ZTDeviceUtil.getDeviceUdid(context));
        params.put("msg_id", msgId + "");
        params.put("action_type", actionType + "");
        params.put("account", ZTSharedPrefs.getString(context, ZTBaseUtils.PUSH_ACCOUNT));
        ZTHttpService.post().url(PUSH_RECV_URL).addParams(params).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
            @Override
            public void onSuccess(ZTHttpBaseBean bean) {
                GiantSDKLog.getInstance().i(TAG, "ApiImpl:getPushRecvUpload -- " + bean.rawResponse);
            }

            @Override
            public void onNetFailure(Throwable e) {
                GiantSDKLog.getInstance().i(TAG, "ApiImpl:getPushRecvUpload -- net failure " + e.getMessage());
            }
        });
    }
}
