/* Stand-in for the Tencent push service's pass-through message (com.tencent.android.tpush), read from the push intent. */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage {
    final String title;
    final String content;
    final String customContent;

    XGPushTextMessage(Intent intent) {
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        customContent = intent.getStringExtra("customContent");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}
