/*
 * Runs once page script has returned its hide result for a UI-layer capture. It logs that result,
 * makes the WebView transparent and software-layered, and schedules the capture task 80 ms later.
 */
package app.bridge;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import io.flutter.plugin.common.MethodChannel;

public final class UiLayerHideCallback
        implements ValueCallback<String> {

    public final WebView webView;
    public final int width;
    public final int height;
    public final MethodChannel.Result result;

    public UiLayerHideCallback(WebView webView, int width, int height,
                               MethodChannel.Result result) {
        this.webView = webView;
        this.width = width;
        this.height = height;
        this.result = result;
    }

    @Override
    public final void onReceiveValue(String jsResult) {
        var webView = this.webView;
        int width = this.width;
        int height = this.height;
        var result = this.result;
        Log.i("Modi/WebViewSnapshot", "captureUiLayer: hide JS result=" + jsResult);

        // The current background and layer type are saved and passed to the capture task, which
        // restores both after drawing.
        var savedBg = webView.getBackground();
        int savedLayer = webView.getLayerType();
        webView.setBackgroundColor(0);
        // Layer type 1 is View.LAYER_TYPE_SOFTWARE.
        webView.setLayerType(1, null);

        // The capture runs later on the view's message queue rather than inline, and it receives
        // the saved state needed for restoring.
        webView.postDelayed(new UiLayerCaptureTask(width, height, webView, result,
                savedLayer, savedBg), 80L);
    }
}
