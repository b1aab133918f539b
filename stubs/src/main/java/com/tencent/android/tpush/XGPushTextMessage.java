// Stand-in for the TPNS/XG push SDK (com.tencent.android.tpush.XGPushTextMessage): a pass-through (text) push message, read from the broadcast.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage {
    public final String title;
    public final String content;
    public final String customContent;

    public XGPushTextMessage(Intent intent) {
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        customContent = intent.getStringExtra("customContent");
    }
}
