/*
 * Gathers static helpers for a toolbar web view screen: options are read first from a JSON string
 * passed in as url, then from IT.getConfig defaults. A web view gets a fixed set of settings and a
 * user agent suffix. An image can be saved to external storage once the user confirms a dialog.
 * There are no fields here, so shared state lives in IT's config, the view's WebSettings and
 * static members of QbSdk. Saving an image runs the dialog, then IT.queryBitmap, then saveToAlbum,
 * then a media scanner broadcast.
 */
package com.syrotro.gcloud.msdk.pelronix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebSettings;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.webview.ResourceUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.b_2;
import com.tencent.smtt.sdk.c_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import util.InterceptRule;

/*
 * MSDK配置类
 */
public class ToolBarWebViewSetting {
    /**
     * Nothing is fetched or written unless the positive button is pressed, and an empty url or
     * null context returns before any dialog is built.
     */
    public static void downloadUrlImage(final Context context, final String url) {
        MSDKLog.d("", "Save photo from urlStr:" + url);
        if (IT.isEmpty(url)) {
            return;
        }
        if (context == null) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // ResourceUtil.getStringId gives 0 when the string resource is absent, so each label then
        // falls back to fixed English text.
        int msgResId = ResourceUtil.getStringId(context, "msdk_webview_save_photo");
        String message = msgResId != 0? context.getString(msgResId) : "Save Photo";
        int okResId = ResourceUtil.getStringId(context, "msdk_webview_sure");
        String ok = okResId != 0? context.getString(okResId) : "Sure";
        int cancelResId = ResourceUtil.getStringId(context, "msdk_webview_cancel");
        String cancel = cancelResId != 0? context.getString(cancelResId) : "Cancel";
        builder.setMessage(message);

        builder.setPositiveButton(ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    MSDKLog.d("", "Positive button clicked, start to save photo");
                    // The bitmap arrives later in onNotify as a map keyed by URL; onResult is
                    // empty, so a failed query leaves no log from this callback.
                    IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {

                        @Override
                        public void onResult(MSDKRet ret) {
                        }

                        @Override
                        public void onNotify(HashMap<String, Bitmap> data) {
                            // The lookup uses the exact url string given to downloadUrlImage, so
                            // the map must be keyed by that same string or this returns null.
                            Bitmap bp = data.get(url);
                            if (bp == null) {
                                MSDKLog.e("", "Download image from url failed：" + url);
                                return;
                            }
                            // String.split drops trailing empty strings, so "a/b/" gives
                            // ["a","b"]; only a url made solely of slashes, such as "///", yields
                            // a zero-length array.
                            String[] arr = url.split("/");
                            if (arr.length < 1) {
                                MSDKLog.e("", "Download image from url failed, url invalid:" + url);
                                return;
                            }
                            String fileName = arr[arr.length - 1];
                            if (!fileName.endsWith(".jpg") && !fileName.endsWith(".jpeg") && !fileName.endsWith(".png")) {
                                fileName += ".jpeg";
                            }

                            // The folder is named after the app and sits directly under the
                            // external storage root; mkdir creates one level only, and any failure
                            // is reported as missing permission.
                            String dir = File.separator + IT.getAppName(context);
                            File sdCard = Environment.getExternalStorageDirectory();
                            File destDir = new File(sdCard, dir);
                            if (!destDir.exists()) {
                                boolean mkdir = destDir.mkdir();
                                if (!mkdir) {
                                    MSDKLog.e("", "Download image from url failed, no sdcard permissions");
                                    return;
                                }
                            }
                            File fName = new File(destDir, fileName);
                            ToolBarWebViewSetting.saveToAlbum(bp, fName.getAbsolutePath());
                            // The media scanner broadcast makes the new file visible to gallery
                            // apps; it is sent after saveToAlbum returns, which logs but does not
                            // rethrow write errors.
                            context.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(fName)));
                            MSDKLog.d("", "Send broadcast done");
                        }
                    }, url);
                }
            });
        builder.setNegativeButton(cancel,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    MSDKLog.d("", "Negative button clicked, cancel save");
                }
            });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // 适用于webview boolean属性，通过跳参和默认配置文件获取属性值
    public static boolean getBooleanConfig(String key, String url, boolean defVal) {
        // A value present in the JSON wins even when false; only an absent key, a non-boolean
        // value or unparseable text falls through to the config default.
        Boolean fsEnable = getJsonBoolean(url, key);
        if (fsEnable != null) {
            return fsEnable.booleanValue();
        }
        return IT.getConfig(key, defVal);
    }

    /**
     * The url argument is parsed as JSON object text, not as a URL. Returns null for empty or
     * non-JSON text, a missing key, or a value getBoolean cannot convert, because the
     * JSONException is swallowed.
     */
    private static Boolean getJsonBoolean(String url, String key) {
        if (IT.isEmpty(url)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(url);
            if (obj.has(key)) {
                return obj.getBoolean(key);
            }
        } catch (JSONException e) {
            //No Need handle
        }
        return null;
    }

    public static String getLoadingBackgroundColor() {
        // Used only when the config key is unset; callers receive the string as stored, with no
        // leading '#'.
        String defval = "010C0F";
        return IT.getConfig("WEBVIEW_LOADING_BACKGROUND_COLOR", defval);
    }

    public static String getShareChannels(String url) {
        // An empty JSON value counts the same as a missing one, so the config value is used in
        // both cases.
        String val = IT.getJsonString(url, "WEBVIEW_SHARE_CHANNEL", "");
        if (IT.isEmpty(val)) {
            val = IT.getConfig("WEBVIEW_SHARE_CHANNEL", "");
        }
        return val;
    }

    /**
     * Removes the named JavaScript interfaces, applies settings, appends an identity suffix to the
     * user agent, then sets QbSdk static options and starts its init. The upload entry is written
     * only when uploadEnable is false, and forceSysWebView is called only when forceSystem is
     * false.
     */
    public static void initX5WebViewSetting(WebView webView, boolean forceSystem,
                                            boolean uploadEnable) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        com.tencent.smtt.sdk.WebSettings webSetting = webView.getSettings();
        webSetting.j(true);
        webSetting.a();
        webSetting.c(true);
        webSetting.k();
        // The settings below are applied to the wrapped system WebSettings only
        if (!webSetting.b) {
            // Each write to the system settings is guarded on its own: it runs only while
            // webSetting.b is false and webSetting.a is non-null, and is otherwise skipped without
            // notice.
            WebSettings sysSettings = webSetting.a;
            if (sysSettings != null) {
                sysSettings.setSupportZoom(true);
            }
        }
        if (!webSetting.b) {
            WebSettings sysSettings = webSetting.a;
            if (sysSettings != null) {
                sysSettings.setBuiltInZoomControls(true);
            }
        }
        if (!webSetting.b) {
            WebSettings sysSettings = webSetting.a;
            if (sysSettings != null) {
                sysSettings.setUseWideViewPort(true);
            }
        }
        if (!webSetting.b) {
            WebSettings sysSettings = webSetting.a;
            if (sysSettings != null) {
                sysSettings.setSupportMultipleWindows(false);
            }
        }
        // Only this write holds the webSetting monitor, so it cannot interleave with other code
        // synchronized on the same object.
        synchronized (webSetting) {
            if (!webSetting.b) {
                WebSettings sysSettings = webSetting.a;
                if (sysSettings != null) {
                    sysSettings.setDefaultTextEncodingName("UTF-8");
                }
            }
        }
        webSetting.h();
        if (!webSetting.b) {
            WebSettings sysSettings = webSetting.a;
            if (sysSettings != null) {
                // Called by method name through InterceptRule.invokeMethod rather than directly,
                // declaring a boolean parameter and passing false.
                InterceptRule.invokeMethod(sysSettings, "setMediaPlaybackRequiresUserGesture",
                        new Class[]{boolean.class}, Boolean.FALSE);
            }
        }
        webSetting.b();
        webSetting.c(false);
        if (!webSetting.b) {
            WebSettings sysSettings = webSetting.a;
            if (sysSettings != null) {
                sysSettings.setLoadWithOverviewMode(true);
            }
        }
        webSetting.d();
        if (!webSetting.b) {
            WebSettings sysSettings = webSetting.a;
            if (sysSettings != null) {
                sysSettings.setDatabaseEnabled(true);
            }
        }
        webSetting.i();
        if (!webSetting.b) {
            WebSettings sysSettings = webSetting.a;
            if (sysSettings != null) {
                sysSettings.setGeolocationEnabled(true);
            }
        }
        webSetting.e();
        if (!webSetting.b) {
            WebSettings sysSettings = webSetting.a;
            if (sysSettings != null) {
                sysSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        }
        // getDir with mode 0 (Context.MODE_PRIVATE) creates these app-private directories if
        // missing and returns their paths.
        webSetting.f(webView.getContext().getDir("webviewxcache", 0).getPath());
        webSetting.g(webView.getContext().getDir("webviewxcachedatabases", 0).getPath());
        webSetting.l();
        webSetting.m();

        // Missing config values stay empty, so with all three keys unset the suffix ends in
        // "mQQAppId/ mWXAppId/ mGameId/".
        String appId = " MSDK/5.45.100.7848 mQQAppId/" + IT.getConfig("QQ_APP_ID", "") + " mWXAppId/" + IT.getConfig("WECHAT_APP_ID", "") + " mGameId/" + IT.getConfig("MSDK_GAME_ID", "");
        String uaString;
        WebSettings uaSettings;
        // The current agent is read first so the suffix is appended rather than replacing it. When
        // the system settings are unavailable the base is empty, but the write below is skipped
        // under the same condition, so the agent stays unchanged.
        if (!webSetting.b && (uaSettings = webSetting.a) != null) {
            uaString = uaSettings.getUserAgentString();
        } else {
            uaString = "";
        }
        String append = new StringBuilder().append(uaString).append(appId).toString();
        if (!webSetting.b) {
            WebSettings sysSettings = webSetting.a;
            if (sysSettings != null) {
                sysSettings.setUserAgentString(append);
            }
        }

        c_2.n(webView.getContext());
        c_2.o();
        c_2.q();

        b_2.d().e(webView);
        webView.getX5WebViewExtension();

        MSDKLog.d("", "Using System webview core.");
        // Looked up by reflection, so a QbSdk without canGetSubscriberId only logs the exception
        // message; it is invoked statically with false.
        try {
            Class<?> q = QbSdk.class;
            Class[] argsClass = new Class[1];
            argsClass[0] = boolean.class;
            Method method = q.getMethod("canGetSubscriberId", argsClass); //反射调用方法
            method.invoke(null, false);
            MSDKLog.d("", "canGetSubscriberId  invoked");
        } catch (Exception e) {
            MSDKLog.d("", "no class com.tencent.smtt.sdk.QbSdk canGetSubscriberId method found: " + e.getMessage());
        }

        // The entry is merged into any existing QbSdk.s_2 map instead of replacing it, which keeps
        // other keys; a map that rejects putAll only prints a stack trace.
        if (!uploadEnable) {
            HashMap<String, Object> powerWl = new HashMap<>();
            powerWl.put("SET_SENDREQUEST_AND_UPLOAD", false);
            if (QbSdk.s_2 == null) {
                QbSdk.s_2 = powerWl;
            } else {
                try {
                    QbSdk.s_2.putAll(powerWl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (!forceSystem) {
            MSDKLog.d("", "QbSdk forceSysWebView");
            QbSdk.forceSysWebView();
        }

        // Both callbacks only log, so nothing here waits on or reacts to the end of init.
        QbSdk.n(webView.getContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                MSDKLog.d("", "Qbsdk onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                MSDKLog.d("", "Qbsdk onViewInitFinished : " + b);
            }
        });
    }

    /**
     * CONFIG_KEY_BACK_DISABLE in the JSON is checked first and inverted, then canBackPressed is
     * used as is, then the config default of false is inverted. So
     * {"CONFIG_KEY_BACK_DISABLE":true} gives false, {"canBackPressed":false} gives false, and no
     * JSON gives true.
     */
    public static boolean isBackpressEnable(String url) {
        boolean bP = true;
        String key = "CONFIG_KEY_BACK_DISABLE";
        Boolean enable = getJsonBoolean(url, key);
        if (enable != null) {
            bP = enable.booleanValue();
        } else {
            enable = getJsonBoolean(url, "canBackPressed");
            if (enable != null) {
                return enable.booleanValue();
            } else {
                bP = IT.getConfig(key, false);
            }
        }
        return !bP;
    }

    public static boolean isFullscreenEnable(String url) {
        return getBooleanConfig("WEBVIEW_IS_FULLSCREEN", url, false);
    }

    public static boolean isLandscapeBarEnable(String url) {
        return getBooleanConfig("WEBVIEW_LANDSCAPE_BAR_HIDEABLE", url, false);
    }

    public static boolean isPortraitBarEnable(String url) {
        return getBooleanConfig("WEBVIEW_PORTRAIT_BAR_HIDEABLE", url, false);
    }

    public static boolean isToolBarEnable(String url) {
        return getBooleanConfig("WEBVIEW_TOOL_BAR_ENABLE", url, true);
    }

    public static boolean isX5Enable(String url) {
        // The config key names closing, so the result is inverted: with no JSON and no config
        // entry, the default true yields false.
        return !getBooleanConfig("WEBVIEW_X5_CLOSE_ANDROID", url, true);
    }

    public static boolean isX5UploadEnable(String url) {
        return getBooleanConfig("WEBVIEW_X5_UPLOAD_ANDROID", url, true);
    }

    /**
     * Always writes JPEG at quality 100, whatever extension picName has, and replaces any existing
     * file at that path.
     */
    public static void saveToAlbum(Bitmap bm, String picName) {
        File file = new File(picName);
        MSDKLog.d("", "Save photo to path:" + Uri.fromFile(file).getPath());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            MSDKLog.d("", "Save photo success");
        } catch (IOException e) {
            MSDKLog.e("", "Save photo failed! fileName:" + file);
        } finally {
            // The stream is flushed and closed in finally so it is released even when compress
            // fails; fos stays null when opening the file threw.
            if (null != fos) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    MSDKLog.e("", e.getMessage());
                }
            }
        }
    }

    /**
     * Makes the same forceSysWebView call as initX5WebViewSetting, and only when forceFlag is
     * false.
     */
    public static void x5forceSystemWebView(boolean forceFlag) {
        if (!forceFlag) {
            MSDKLog.d("", "QbSdk forceSysWebView");
            QbSdk.forceSysWebView();
        }
    }
}
