/*
 * MSDK web view API facade: opens a page in the device browser (the H5 view is the core's),
 * encodes login state into URLs and reports close to the web view observer.
 */
package com.syrotro.gcloud.msdk.api.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;

public final class MSDKWebView {
    static final int CLOSE = 411;

    private MSDKWebView() {}

    public static void setWebViewObserver(MSDKWebViewObserver observer) {
        MSDKCore.webViewObserver = observer;
    }

    public static void openUrl(String url, int screenType, boolean isFullScreen, boolean isUseURLEncode,
            String extraJson, boolean isBrowser) {
        Context ctx = MSDKCore.context();
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(isUseURLEncode ? getEncodeUrl(url) : url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Adds the logged-in openid and channel to the URL; unchanged when nobody is logged in. */
    public static String getEncodeUrl(String url) {
        MSDKLoginRet login = MSDKCore.currentLogin;
        if (login == null || login.openID == null) return url;
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("openid", login.openID)
                .appendQueryParameter("channel", login.channel)
                .build().toString();
    }

    public static void close() {
        MSDKWebViewObserver observer = MSDKCore.webViewObserver;
        if (observer != null) {
            MSDKWebViewRet ret = new MSDKWebViewRet(CLOSE, 0);
            ret.msgType = 100;
            observer.onWebViewOptNotify(ret);
        }
    }
}
