// Stand-in for the MSDK WeChat channel's native QR-code login (one login per request seqID).
package com.syrotro.gcloud.msdk.pelronix.wechat.qrcode;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public final class WeChatNativeQRLogin {
    private static final ConcurrentHashMap<String, WeChatNativeQRLogin> LOGINS = new ConcurrentHashMap<>();
    private final String seqId;

    private WeChatNativeQRLogin(String seqId) {
        this.seqId = seqId;
    }

    public static WeChatNativeQRLogin getInstance(String seqId) {
        String key = seqId == null ? "" : seqId;
        return LOGINS.computeIfAbsent(key, WeChatNativeQRLogin::new);
    }

    /** Ends this QR login; with notify the channel reports the login as cancelled. */
    public void cancel(boolean notify) {
        LOGINS.remove(seqId);
        if (notify) Log.i("WeChatQRLogin", "QR login " + seqId + " cancelled by the user");
    }
}
