/* Stand-in for the Tencent push service's shown-notification result (com.tencent.android.tpush), read from the push intent. */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult extends XGPushTextMessage {
    private final long msgId;
    private final String activity;
    private final int notificationActionType;

    XGPushShowedResult(Intent intent) {
        super(intent);
        msgId = intent.getLongExtra("msgId", 0L);
        activity = intent.getStringExtra("activity");
        notificationActionType = intent.getIntExtra("notificationActionType", 0);
    }

    public long getMsgId() {
        return msgId;
    }

    public String getActivity() {
        return activity;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    @Override
    public String toString() {
        return super.toString() + "[msgId=" + msgId + ", activity=" + activity + "]";
    }
}
