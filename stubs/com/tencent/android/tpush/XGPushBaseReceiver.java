/* Stand-in for the Tencent push service's receiver (com.tencent.android.tpush): turns push intents into its callbacks. */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    /** The push intent; its extra "type" says which callback it is: 1 shown, 2 clicked (or deleted), 3 text message. */
    public static final String ACTION_PUSH = "com.tencent.android.tpush.action.PUSH";

    @Override
    public final void onReceive(Context context, Intent intent) {
        // In this stub, only a "type" of 1, 2 or 3 reaches a callback, so the registration,
        // unregistration, tag and account callbacks are never called from here. Tencent's receiver
        // also reports those results to the same subclass.
        switch (intent.getIntExtra("type", 0)) {
            case 1:
                onNotificationShowedResult(context, new XGPushShowedResult(intent));
                break;
            case 2:
                onNotificationClickedResult(context, new XGPushClickedResult(intent));
                break;
            case 3:
                onTextMessage(context, new XGPushTextMessage(intent));
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errorCode, String accountName);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String accountName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
}
