// Stand-in for the TPNS/XG push SDK (com.tencent.android.tpush.XGPushShowedResult): a shown notification, read from the broadcast.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult {
    public final String title;
    public final String content;
    public final String customContent;

    public XGPushShowedResult(Intent intent) {
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        customContent = intent.getStringExtra("customContent");
    }
}
