/* Window and navigation helpers of the MSDK web views. */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.tencent.smtt.sdk.WebView;

public final class WebViewCommonUtil {
    private WebViewCommonUtil() {}

    /** The window may take the full-screen flag: not in multi-window mode. */
    public static boolean isSystemFullScreenSupport(Activity activity) {
        return !activity.isInMultiWindowMode();
    }

    /** MIUI before Android P marks a notch screen with ro.miui.notch=1. */
    public static boolean isNotch() {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            return (Integer) props.getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /** MIUI's extra window flags: lay out into the notch in portrait and landscape. */
    public static void setDisplayInNotch(Window window) {
        try {
            Window.class.getMethod("addExtraFlags", int.class).invoke(window, 0x00000100 | 0x00000200 | 0x00000400);
        } catch (Exception e) {
            MSDKLog.d("", "addExtraFlags not found: " + e);
        }
    }

    /** Web pages load in the view; any other scheme (tel:, app links) goes to the app that handles it. */
    public static boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            MSDKLog.e("", "no app for url: " + url);
        }
        return true;
    }
}
