/*
 * Receives requests sent over AIDL by a WebView in another process and turns them into SDK
 * messages. handleWebAction logs each call and passes it to handleRemoteAction, which maps
 * "ForumCallback" to a logEvent message and "webviewFinish" to a webClose message. Both are sent
 * through IZTLibBase with code 81 and are told apart by their "type" field. Any callback given is
 * then answered with code 1, whether or not the event was recognized.
 */
package com.quadania.mobileappsdk.webview.aidl;

import android.content.Context;

import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import org.json.JSONObject;

/**
 * SDK的AidlInterface， 接收其他进程WebView发来的请求
 * 此处主要实现论坛跟其他端之间的通信
 */
public class ForumAidlInterface extends IWebAidlInterface.Stub {
    public static final String TAG = "ForumAidlInterface";
    private Context context;

    public ForumAidlInterface(Context cxt) {
        context = cxt;
    }

    /**
     * 此接口接收其他进程WebView发来请求
     * @param level     请求等级
     * @param event     请求事件（ForumCallback, webviewFinish）
     * @param strParams 以json格式 发来的参数
     * @param cb        此次请求接口的回调，不为空时回传处理结果
     */
    @Override
    public void handleWebAction(int level, String event, String strParams, IWebAidlCallback cb) {
        int pid = android.os.Process.myPid();
        GiantSDKLog.getInstance().i(String.format("MainProAidlInterface: 进程ID（%d）， WebView请求（%s）, 参数 （%s）", pid, event, strParams));
        try {
            handleRemoteAction(level, event, strParams, cb);
        } catch (Throwable ex){
            ex.printStackTrace();
        }
    }

    //处理请求事件
    private void handleRemoteAction(int level, String event, String strParams, IWebAidlCallback cb) throws Exception{
        if("ForumCallback".equals(event)) {
            sendLogEventMsg(strParams);
        } else if ("webviewFinish".equals(event)) {
            sendCloseMsg();
        }
        if(cb != null) {
            try {
                // Callback failures are printed and swallowed, because the requested action has
                // already run by this point.
                cb.onResult(1, event, null);
            } catch (Throwable t){
                t.printStackTrace();
            }
        }
    }

    /**
     * 发送论坛关闭消息
     */
    public void sendCloseMsg() {
        // JSONObject.put declares JSONException, so this try is needed. On failure the message is
        // logged and not sent, but handleRemoteAction still answers the callback.
        try {
            ZTMessage message = new ZTMessage();
            message.errcode = 0;
            message.put("type", "webClose");

            JSONObject msgObj = new JSONObject();
            msgObj.put("webType", "Forum");

            message.put("msg", msgObj);
            IZTLibBase.getInstance().sendMessage(81, message);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, "ForumAidlInterface:sendPushMessage -- exception " + e.getMessage());
        }
    }

    public void sendLogEventMsg(final String strParams) {
        try {
            ZTMessage message = new ZTMessage();
            message.errcode = 0;
            message.put("type", "logEvent");

            JSONObject msgObj = new JSONObject();
            // strParams is forwarded as a plain string, not parsed, so the receiver gets the raw
            // JSON text under "data". A null strParams leaves "data" out, because put with null
            // removes the key.
            msgObj.put("data", strParams);

            message.put("msg", msgObj);
            IZTLibBase.getInstance().sendMessage(81, message);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, "ForumAidlInterface:sendPushMessage -- exception " + e.getMessage());
        }
    }
}
