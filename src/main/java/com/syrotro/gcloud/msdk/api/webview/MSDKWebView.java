/*
 * MSDK web view API facade: opens a page in the SDK's H5 browser (WebViewActivity) or the device
 * browser, encodes login state into URLs and reports close to the web view observer.
 */
package com.syrotro.gcloud.msdk.api.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebViewSetting;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class MSDKWebView {
    public static final int CLOSE = 411;

    private MSDKWebView() {}

    public static void setWebViewObserver(MSDKWebViewObserver observer) {
        MSDKCore.webViewObserver = observer;
    }

    public static void openUrl(String url, int screenType, boolean isFullScreen, boolean isUseURLEncode,
            String extraJson, boolean isBrowser) {
        Context ctx = MSDKCore.context();
        String page = isUseURLEncode ? getEncodeUrl(url) : url;
        if (isBrowser) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // The H5 browser's switches: each from extraJson, else from MSDKConfig.ini, else the default.
        JSONObject config;
        try {
            config = new JSONObject(TextUtils.isEmpty(extraJson) ? "{}" : extraJson)
                    .put("WEBVIEW_SHARE_CHANNEL", ToolBarWebViewSetting.getShareChannels(extraJson))
                    .put("WEBVIEW_X5_CLOSE_ANDROID", !ToolBarWebViewSetting.isX5Enable(extraJson))
                    .put("WEBVIEW_X5_UPLOAD_ANDROID", ToolBarWebViewSetting.isX5UploadEnable(extraJson))
                    .put("WEBVIEW_PORTRAIT_BAR_HIDEABLE", ToolBarWebViewSetting.isPortraitBarEnable(extraJson))
                    .put("WEBVIEW_LANDSCAPE_BAR_HIDEABLE", ToolBarWebViewSetting.isLandscapeBarEnable(extraJson))
                    .put("WEBVIEW_IS_FULLSCREEN", isFullScreen)
                    .put("CONFIG_KEY_BACK_DISABLE", !ToolBarWebViewSetting.isBackpressEnable(extraJson));
        } catch (JSONException e) {
            throw new IllegalArgumentException("extraJson is not a JSON object", e);
        }
        WebViewUtils.isRunning = true;
        ctx.startActivity(new Intent(ctx, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("webview_url", page)
                .putExtra("webview_screen", screenType)
                .putExtra("webview_config", config.toString())
                .putExtra("webview_key_observer_id", config.optInt("MSDK_KEY_OBSERVER_ID", -1))
                .putExtra("webview_key_seq_id", IT.createSequenceId())
                .putExtra("user_agent", " MSDK/5.45.100.7848 mQQAppId/" + MSDKTools.getConfig("QQ_APP_ID", "")
                        + " mWXAppId/" + MSDKTools.getConfig("WECHAT_APP_ID", "")
                        + " mGameId/" + MSDKTools.getConfig("MSDK_GAME_ID", "")));
    }

    /** Adds the logged-in openid and channel to the URL; unchanged when nobody is logged in. */
    public static String getEncodeUrl(String url) {
        MSDKLoginRet login = MSDKCore.savedLogin();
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
