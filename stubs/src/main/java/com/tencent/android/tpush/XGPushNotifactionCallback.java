// Stand-in for the TPNS push SDK (com.tencent.android.tpush): the app's hook before a notification shows.
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {
    void handleNotify(XGNotifaction notification);
}
