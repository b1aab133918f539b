/*
 * The app's own posted task (a renamed class in an AndroidX package), chosen by kind:
 * 13 sends a Puffer event {type, payload} to GCloudPufferBridge's event sink;
 * 14 serves captureUiLayer: hides the page's canvas and backgrounds in the largest shown WebView
 *    (the one whose URL contains hintUrl, when given) and hands over to UiLayerHideCallback;
 * 17 answers resolveHost with {ipv4, ipv6} from two Refs.
 */
package androidx.fragment.app;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.bridge.UiLayerHideCallback;

import com.valranex.modi.GCloudPufferBridge;
import com.valranex.modi.MainActivity;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Ref;

public final class e_2 implements Runnable {
    /** Marks the canvas and every ancestor background, records them in window.__modiUiLayerPrev, then hides them. */
    private static final String HIDE_JS = "(function(){\n"
            + "  try {\n"
            + "    var c = document.querySelector('canvas');\n"
            + "    var p = {canvas: null, ancestors: []};\n"
            + "    if (c) {\n"
            + "      p.canvas = {el: c, vis: c.style.visibility};\n"
            + "      c.style.visibility = 'hidden';\n"
            + "      for (var a = c.parentElement; a; a = a.parentElement) {\n"
            + "        p.ancestors.push({el: a, bg: a.style.background, bgc: a.style.backgroundColor});\n"
            + "        a.style.background = 'transparent';\n"
            + "        a.style.backgroundColor = 'transparent';\n"
            + "      }\n"
            + "    }\n"
            + "    window.__modiUiLayerPrev = p;\n"
            + "    return c ? 'hidden' : 'no-canvas';\n"
            + "  } catch(e) { return 'error:' + e; }\n"
            + "})();";

    private final Object a;
    private final Object b;
    private final Object c;
    private final int kind;

    public e_2(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (kind) {
            case 13: {
                EventChannel.EventSink sink = ((GCloudPufferBridge) a).getEventSink();
                if (sink != null) {
                    Map<String, Object> event = new HashMap<>();
                    event.put("type", b);
                    event.put("payload", c);
                    sink.success(event);
                }
                return;
            }
            case 14:
                captureUiLayer((String) a, (MainActivity) b, (MethodChannel.Result) c);
                return;
            default: {
                Map<String, Object> reply = new HashMap<>();
                reply.put("ipv4", ((Ref.ObjectRef<String>) b).element);
                reply.put("ipv6", ((Ref.ObjectRef<String>) c).element);
                ((MethodChannel.Result) a).success(reply);
            }
        }
    }

    private static void captureUiLayer(String hintUrl, MainActivity activity, MethodChannel.Result result) {
        WebView best = null;
        ArrayDeque<View> stack = new ArrayDeque<>();
        stack.add(activity.getWindow().getDecorView());
        while (!stack.isEmpty()) {
            View v = stack.removeLast();
            if (v instanceof WebView && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
                WebView w = (WebView) v;
                boolean hinted = hintUrl != null && w.getUrl() != null && w.getUrl().contains(hintUrl);
                if (hinted) {
                    best = w;
                    break;
                }
                if (best == null || w.getWidth() * w.getHeight() > best.getWidth() * best.getHeight()) best = w;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) stack.add(g.getChildAt(i));
            }
        }
        if (best == null) {
            Log.w("Modi/WebViewSnapshot", "captureUiLayer: no visible WebView");
            result.success(null);
            return;
        }
        best.evaluateJavascript(HIDE_JS, new UiLayerHideCallback(best, best.getWidth(), best.getHeight(), result));
    }
}
