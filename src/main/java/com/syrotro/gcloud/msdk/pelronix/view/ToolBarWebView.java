/*
 * The embedded MSDK web view (EmbedWebViewManager): a web view with an optional tool bar (back,
 * forward, refresh, one button per share channel, close), shown inside the game's activity or in a
 * dialog. JS prompts, share buttons, progress and the close go to the ToolBarListener.
 */
package com.syrotro.gcloud.msdk.pelronix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.b_2;
import com.tencent.smtt.sdk.o0_2;

import java.io.File;

public class ToolBarWebView extends FrameLayout {
    public interface ToolBarListener {
        boolean onJsPrompt(String msg);

        void onShare(String channel);

        void onClose();

        void onProgress(int progress);
    }

    static final int REQUEST_FILE = 0x4d53;
    private final Activity activity;
    private final WebView webView;
    private final LinearLayout toolBar;
    private ToolBarListener listener;
    private Dialog dialog;
    private ValueCallback<Uri[]> uploadCallback;
    private boolean closed;

    /** The bar-hideable flags are accepted for the full-screen view's options; the embedded bar stays shown. */
    public ToolBarWebView(Activity activity, String shareChannels, boolean x5Enable, boolean x5UploadEnable,
                          boolean portraitBarHideable, boolean landscapeBarHideable, final boolean longClickSavePhoto) {
        super(activity);
        this.activity = activity;
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(activity);
        ToolBarWebViewSetting.initX5WebViewSetting(webView, x5Enable, x5UploadEnable);
        column.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        toolBar = new LinearLayout(activity);
        addButton("<", v -> { if (webView.canGoBack()) webView.goBack(); });
        addButton(">", v -> { if (webView.canGoForward()) webView.goForward(); });
        addButton("\u21bb", v -> webView.reload());
        if (!"NONE".equals(shareChannels) && IT.isNonEmpty(shareChannels)) {
            for (final String channel : shareChannels.split(",")) {
                addButton(channel.trim(), v -> { if (listener != null) listener.onShare(channel.trim()); });
            }
        }
        addButton("\u2715", v -> close());
        column.addView(toolBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, b_2 result) {
                if (listener == null || !listener.onJsPrompt(message)) return false;
                ((JsPromptResult) result.b).confirm("");
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) listener.onProgress(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (uploadCallback != null) uploadCallback.onReceiveValue(null);
                uploadCallback = callback;
                try {
                    ToolBarWebView.this.activity.startActivityForResult(Intent.createChooser(
                            new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), null), REQUEST_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadCallback = null;
                    callback.onReceiveValue(null);
                }
                return true;
            }
        });
        webView.setOnLongClickListener(v -> {
            o0_2 hit = webView.getHitTestResult();
            if (!longClickSavePhoto || hit.a == null || (hit.a.getType() != android.webkit.WebView.HitTestResult.IMAGE_TYPE
                    && hit.a.getType() != android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                return false;
            }
            ToolBarWebViewSetting.downloadUrlImage(getContext(), hit.a.getExtra());
            return true;
        });
    }

    private void addButton(String text, View.OnClickListener click) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(click);
        toolBar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setToolBarListener(ToolBarListener listener) {
        this.listener = listener;
    }

    public void setToolBarEnable(boolean enable) {
        toolBar.setVisibility(enable ? VISIBLE : GONE);
    }

    /** In a dialog: back closes it when backPressEnable; full screen or 90% of the screen. */
    public void showWithDialog(boolean backPressEnable, boolean fullScreen) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(this);
        dialog.setCancelable(backPressEnable);
        dialog.setOnDismissListener(d -> close());
        int w = ViewGroup.LayoutParams.MATCH_PARENT, h = ViewGroup.LayoutParams.MATCH_PARENT;
        if (!fullScreen) {
            w = activity.getResources().getDisplayMetrics().widthPixels * 9 / 10;
            h = activity.getResources().getDisplayMetrics().heightPixels * 9 / 10;
        }
        dialog.show();
        dialog.getWindow().setLayout(w, h);
    }

    /** Over the activity's content. */
    public void showWithActivity(Activity activity) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Removes the view, frees the page and tells the listener, once. */
    public void close() {
        if (closed) return;
        closed = true;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        webView.destroy();
        if (listener != null) listener.onClose();
    }

    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** Runs a script in the page (EmbedJsProcessor). */
    public void evaluateJavascript(String script) {
        if (!closed) webView.evaluateJavascript(script, null);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    /** A capture of the page saved for a share thumbnail; "" when nothing is drawn yet. */
    public String getWebViewImagePath() {
        if (webView.getWidth() <= 0 || webView.getHeight() <= 0) return "";
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        File file = IT.saveBitmapToLocal(getContext(), bitmap, "webview_capture", "capture", 1);
        return file == null ? "" : file.getAbsolutePath();
    }

    public void setWebViewBackground(Bitmap bitmap) {
        if (bitmap != null) webView.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public void setWebViewBackgroundColor(int color) {
        webView.setBackgroundColor(color);
        webView.getView().setBackgroundColor(color);
    }

    /** Delivers a chosen file (or none) to the page's file chooser. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE || uploadCallback == null) return;
        uploadCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                ? new Uri[]{data.getData()} : null);
        uploadCallback = null;
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }
}
