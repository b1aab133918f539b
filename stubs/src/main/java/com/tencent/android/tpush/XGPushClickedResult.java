// Stand-in for the TPNS/XG push SDK (com.tencent.android.tpush.XGPushClickedResult): a clicked notification, read from the broadcast.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {
    public final String title;
    public final String content;
    public final String customContent;

    public XGPushClickedResult(Intent intent) {
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        customContent = intent.getStringExtra("customContent");
    }
}
