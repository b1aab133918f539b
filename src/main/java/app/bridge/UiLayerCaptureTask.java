/*
 * Draws the WebView into a new bitmap of the given size, PNG-encodes it, and answers the Flutter
 * call with the bytes, or with null if anything throws. Afterwards it always recycles the bitmap,
 * restores the layer type and background saved by the hide callback, and runs page script that
 * undoes the hiding recorded in a window property. The call is answered before the view is
 * restored.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.webkit.WebView;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;

public final class UiLayerCaptureTask implements Runnable {

    public final int width;
    public final int height;
    public final WebView webView;
    public final MethodChannel.Result result;
    public final int layerType;
    public final Drawable background;

    public UiLayerCaptureTask(int width, int height, WebView webView, MethodChannel.Result result,
                              int layerType, Drawable background) {
        this.width = width;
        this.height = height;
        this.webView = webView;
        this.result = result;
        this.layerType = layerType;
        this.background = background;
    }

    @Override
    public final void run() {
        int width = this.width;
        int height = this.height;
        var webView = this.webView;
        var result = this.result;
        int layerType = this.layerType;
        var background = this.background;

        Bitmap bitmap = null;
        try {
            try {
                // ARGB_8888 keeps an alpha channel, so the transparent background set before
                // capture stays transparent in the PNG.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The Canvas draw renders the view's current content using the software layer set
                // by the hide callback.
                webView.draw(new Canvas(bitmap));

                var buffer = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
                byte[] bytes = buffer.toByteArray();
                Log.i("Modi/WebViewSnapshot", "captureUiLayer: draw ok, encoded " + bytes.length + "B");
                result.success(bytes);
            } catch (Throwable t) {
                Log.e("Modi/WebViewSnapshot", "captureUiLayer draw failed", t);
                result.success(null);
            }
        } finally {
            // bitmap stays null if createBitmap itself threw, in which case nothing is recycled.
            if (bitmap != null) {
                bitmap.recycle();
            }

            // Because this restore runs in finally, a failed capture still returns the WebView to
            // its layer type and background from before the hide step.
            webView.setLayerType(layerType, null);
            webView.setBackground(background);

            // Restores the page elements hidden for the capture.
            webView.evaluateJavascript("(function(){\n"
                            + "    try {\n"
                            + "        var p = window.__modiUiLayerPrev;\n"
                            + "        if (!p) return;\n"
                            + "        if (p.canvas && p.canvas.el) p.canvas.el.style.visibility = p.canvas.vis || '';\n"
                            + "        (p.ancestors || []).forEach(function(a){\n"
                            + "            if (!a || !a.el) return;\n"
                            + "            a.el.style.background = a.bg || '';\n"
                            + "            a.el.style.backgroundColor = a.bgc || '';\n"
                            + "        });\n"
                            + "        window.__modiUiLayerPrev = null;\n"
                            + "    } catch(e) {}\n"
                            + "})();",
                    null);
        }
    }
}
