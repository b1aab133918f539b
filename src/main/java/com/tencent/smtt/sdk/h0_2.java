/*
 * The X5 chrome-client listener that m_2 forwards platform WebChromeClient callbacks to, with the
 * X5 WebView and m_2's adapters (b_2 callbacks, e0_2 value callbacks, g0_2 chooser params) in place
 * of the platform objects.
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;

import console.ConsoleMessageTranslator;
import webapi.PermissionGrant;

public interface h0_2 {
    Bitmap getDefaultVideoPoster();

    View getVideoLoadingProgressView();

    void getVisitedHistory(e0_2 callback);

    void onCloseWindow(WebView view);

    boolean onConsoleMessage(ConsoleMessageTranslator message);

    boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, b_2 quotaUpdater);

    void onGeolocationPermissionsHidePrompt();

    void onGeolocationPermissionsShowPrompt(String origin, b_2 callback);

    boolean onJsAlert(WebView view, String url, String message, b_2 result);

    boolean onJsBeforeUnload(WebView view, String url, String message, b_2 result);

    boolean onJsConfirm(WebView view, String url, String message, b_2 result);

    boolean onJsPrompt(WebView view, String url, String message, String defaultValue, b_2 result);

    boolean onJsTimeout();

    void onPermissionRequest(PermissionGrant request);

    void onPermissionRequestCanceled(PermissionGrant request);

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedIcon(WebView view, Bitmap icon);

    void onReceivedTitle(WebView view, String title);

    void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed);

    void onRequestFocus(WebView view);

    void onShowCustomView(View view, b_2 callback);

    void onHideCustomView();

    boolean onShowFileChooser(WebView view, ValueCallback<android.net.Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
