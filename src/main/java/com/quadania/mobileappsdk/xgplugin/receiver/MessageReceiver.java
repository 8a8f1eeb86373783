/*
 * Receives callbacks from the XG push library and relays them into the SDK through ApiImpl. A
 * shown notification or a passthrough text message is wrapped in a PushMessage of kind 1 or 2 and
 * forwarded with sendPushMessage. Shown, clicked and text events are also reported through
 * getPushRecvUpload with codes 1, 2 and 3. Tag-set results and deleted notifications are only
 * logged. The registration, unregistration, tag-delete and account callbacks do nothing.
 */
package com.quadania.mobileappsdk.xgplugin.receiver;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.xgplugin.api.ApiImpl;
import com.quadania.mobileappsdk.xgplugin.entity.PushMessage;

public class MessageReceiver extends XGPushBaseReceiver {
    private static final String CLASS_TAG = "MessageReceiver";
    private static final String TAG = "GiantSDK-Push";

    /**
     * Holds the code of the latest reported event: 1 for shown, 2 for clicked, 3 for a text
     * message. Each handler overwrites it just before passing it to getPushRecvUpload, so its
     * value means nothing between callbacks.
     */
    private int actionType = 0;

    @Override
    public void onNotificationShowedResult(Context context,
                                           XGPushShowedResult result) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":" + "onNotificationShowedResult");

        if (context == null || result == null) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":"+"onNotificationShowedResult,result null");
            return;
        }

        GiantSDKLog.getInstance().d(TAG, CLASS_TAG + ":" + "onNotificationShowedResult,result:"+result.toString());

        // Forwarding sits in its own try, so a failure while building or sending the PushMessage
        // is logged and the receipt upload below still runs.
        try {
            // 最后一个参数 1：通知类消息
            PushMessage pushMsg = new PushMessage(result.getMsgId(),
                    result.getTitle(), result.getContent(),
                    result.getCustomContent(), result.getActivity(),
                    result.getNotificationActionType(), 1);
            ApiImpl.getInstance().sendPushMessage(pushMsg);

        } catch (Throwable e) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":" + "onNotificationShowedResult,exception:" + e.getMessage());
        }

        // 1：通知已展示
        actionType = 1;
        // The upload reuses the notification's message id, so the shown and clicked reports for
        // one push carry the same id.
        ApiImpl.getInstance().getPushRecvUpload(actionType, result.getMsgId());
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":" + "onSetTagResult");

        if (context == null) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":"+"onSetTagResult,context null");
            return;
        }

        // errorCode 0 counts as success. Any other value is logged together with the code.
        if (errorCode == 0) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":"+"onSetTagResult,set tag success,tag:"+tagName);
        } else {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":"+"onSetTagResult,set tag failed,tag:"+tagName+",errorCode:"+errorCode);
        }
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onSetAccountResult(Context context, int errorCode, String accountName) {
    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode,
                                      String accountName) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage result) {
        GiantSDKLog.getInstance().d(TAG, CLASS_TAG + ":" + "onTextMessage,text = " + result.toString());

        // 3：收到透传消息
        actionType=3;
        // Here the upload is sent before forwarding, the reverse of onNotificationShowedResult.
        // Both calls use 0L as the message id, and the PushMessage has no activity and an action
        // type of -1.
        if (ApiImpl.getInstance() != null) {
            ApiImpl.getInstance().getPushRecvUpload(actionType,0L);

            // 最后一个参数 2：透传类消息
            PushMessage pushMsg = new PushMessage(0L, result.getTitle(),
                    result.getContent(), result.getCustomContent(), null, -1,
                    2);
            ApiImpl.getInstance().sendPushMessage(pushMsg);
        }
    }

    @Override
    public void onNotificationClickedResult(Context context,
                                            XGPushClickedResult message) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":" + "onNotificationClickedResult");

        if (context == null || message == null) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":"+"onNotificationClickedResult ,context or message null");
            return;
        }

        // Only a click triggers an upload, with code 2. A deleted notification is just logged, and
        // any other action type is ignored.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":"+"onNotificationClickedResult -- XGPushClickedResult.NOTIFACTION_CLICKED_TYPE");
            // 2：通知被点击
            actionType=2;
            ApiImpl.getInstance().getPushRecvUpload(actionType,message.getMsgId());

        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {

            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":"+"onNotificationClickedResult -- XGPushClickedResult.NOTIFACTION_DELETED_TYPE");
        }

    }

}
