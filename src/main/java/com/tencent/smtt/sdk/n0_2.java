/*
 * Runnable whose behaviour depends on mode a. In mode 0, target b is a WebView: if WebView.a(view)
 * is false and the view's field a is nonzero, the state is rechecked under a lock on the view
 * before WebView.b(view, true) is called. Rechecking inside the lock keeps a run that lost a race
 * from repeating the step. If the step throws, a warning is logged, VisibilityStats.record
 * receives values read from the view, field a is reset to 0 and WebView.b(view, false) is called.
 * In any other mode, b is an r_2, and the context of its b field goes to v_2.j.
 */
package com.tencent.smtt.sdk;

import stats.VisibilityStats;
import app.util.CommonUtils2;

public final class n0_2 implements Runnable {
    public final Object b;
    public final int a;

    public n0_2(Object target, int mode) {
        this.a = mode;
        this.b = target;
    }

    @Override
    public final void run() {
        switch (a) {
            case 0:
                if (!WebView.a((WebView) b) && ((WebView) b).a != 0) {
                    WebView webView = (WebView) b;
                    synchronized (webView) {
                        if (!WebView.a((WebView) b) && ((WebView) b).a != 0) {
                            WebView.b((WebView) b, true);
                            if (WebView.b((WebView) b)) {
                                WebView.c((WebView) b);
                            } else {
                                try {
                                    WebView.c((WebView) b);
                                } catch (Throwable e) {
                                    CommonUtils2.warn("onVisibilityChanged", "exception: " + e);
                                    VisibilityStats.record(WebView.d((WebView) b), ((WebView) b).a,
                                            WebView.b((WebView) b), WebView.e((WebView) b));
                                    ((WebView) b).a = 0;
                                    WebView.b((WebView) b, false);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                v_2.j(((r_2) b).b.getContext(), null);
        }

    }
}
