/* Stand-in for the Tencent push service's clicked-notification result (com.tencent.android.tpush), read from the push intent. */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {
    public static final int NOTIFACTION_CLICKED_TYPE = 0;
    public static final int NOTIFACTION_DELETED_TYPE = 2;

    private final long msgId;
    private final long actionType;

    XGPushClickedResult(Intent intent) {
        msgId = intent.getLongExtra("msgId", 0L);
        actionType = intent.getIntExtra("actionType", NOTIFACTION_CLICKED_TYPE);
    }

    public long getMsgId() {
        return msgId;
    }

    public long getActionType() {
        return actionType;
    }
}
