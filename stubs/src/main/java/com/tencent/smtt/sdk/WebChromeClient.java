/*
 * Stand-in for the X5 SDK's WebChromeClient: the project's h0_2 listener (fed by m_2) with the
 * system WebChromeClient's defaults, plus the custom-view and legacy file-chooser hooks.
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import console.ConsoleMessageTranslator;
import webapi.PermissionGrant;

public class WebChromeClient implements h0_2 {
    /** X5 file-chooser parameters (g0_2 carries the platform's). */
    public static class FileChooserParams {
    }

    public Bitmap getDefaultVideoPoster() { return null; }

    public View getVideoLoadingProgressView() { return null; }

    public void getVisitedHistory(e0_2 callback) {}

    public void onCloseWindow(WebView view) {}

    public boolean onConsoleMessage(ConsoleMessageTranslator message) { return false; }

    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) { return false; }

    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, b_2 quotaUpdater) {}

    public void onGeolocationPermissionsHidePrompt() {}

    public void onGeolocationPermissionsShowPrompt(String origin, b_2 callback) {}

    public boolean onJsAlert(WebView view, String url, String message, b_2 result) { return false; }

    public boolean onJsBeforeUnload(WebView view, String url, String message, b_2 result) { return false; }

    public boolean onJsConfirm(WebView view, String url, String message, b_2 result) { return false; }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, b_2 result) { return false; }

    public boolean onJsTimeout() { return true; }

    /** Default: the request is left unanswered (denied). */
    public void onPermissionRequest(PermissionGrant request) {}

    public void onPermissionRequestCanceled(PermissionGrant request) {}

    public void onProgressChanged(WebView view, int newProgress) {}

    public void onReceivedIcon(WebView view, Bitmap icon) {}

    public void onReceivedTitle(WebView view, String title) {}

    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {}

    public void onRequestFocus(WebView view) {}

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) { return false; }

    public void onShowCustomView(View view, b_2 callback) {}

    public void onHideCustomView() {}

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }
}
