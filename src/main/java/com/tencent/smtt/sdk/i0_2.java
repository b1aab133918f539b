/*
 * Wraps an android.webkit.WebSettings and applies single settings to it. Every method does nothing
 * when the wrapped object a is null or when b is true. Some setters call WebSettings directly,
 * while others call it by method name through InterceptRule.invokeMethod, passing a Class array
 * and an argument array built in parallel. Most setters ignore caller input and apply fixed values
 * such as true, false, Long.MAX_VALUE, NARROW_COLUMNS, ON_DEMAND, HIGH or 100.
 */
package com.tencent.smtt.sdk;

import android.webkit.WebSettings;
import util.InterceptRule;

public class i0_2 {
    /**
     * The settings object the setters write to; when it is null, every setter returns without
     * effect.
     */
    public WebSettings a;
    /**
     * When true, every setter returns without touching a.
     */
    public boolean b;

    public final void a() {
        if (!this.b && this.a != null) {
            this.a.setAllowFileAccess(true);
        }

    }

    /**
     * Always passes false. Reflective lookup is by name plus parameter types, so the single
     * Boolean.TYPE entry must match the method's one boolean parameter.
     */
    public final void b() {
        WebSettings webSettings;
        if (!this.b) {
            webSettings = this.a;
            if (webSettings != null) {
                webSettings = this.a;
                Class[] paramTypes = new Class[]{Boolean.TYPE};
                boolean value = false;
                Object[] args = new Object[]{Boolean.valueOf(value)};
                InterceptRule.invokeMethod(webSettings, "setAllowFileAccessFromFileURLs", paramTypes, args);
                return;
            }
        }

    }

    /**
     * Unlike the fixed-value setters, this one passes the caller's flag through, using the same
     * name-plus-signature reflective call.
     */
    public final void c(boolean allow) {
        WebSettings webSettings;
        if (!this.b) {
            webSettings = this.a;
            if (webSettings != null) {
                Class[] paramTypes = new Class[]{Boolean.TYPE};
                Object[] args = new Object[]{Boolean.valueOf(allow)};
                InterceptRule.invokeMethod(webSettings, "setAllowUniversalAccessFromFileURLs", paramTypes, args);
                return;
            }
        }

    }

    public final void d() {
        if (!this.b && this.a != null) {
            this.a.setAppCacheEnabled(true);
        }

    }

    public final void e() {
        if (!this.b && this.a != null) {
            // Long.MAX_VALUE asks for the largest cache limit a long can express.
            this.a.setAppCacheMaxSize(Long.MAX_VALUE);
        }

    }

    public final void f(String path) {
        if (!this.b && this.a != null) {
            this.a.setAppCachePath(path);
        }

    }

    /**
     * Sets the database path by name through reflection and passes the caller's path unchanged,
     * including null.
     */
    public final void g(String path) {
        WebSettings webSettings;
        if (!this.b) {
            webSettings = this.a;
            if (webSettings != null) {
                webSettings = this.a;
                Class[] paramTypes = new Class[]{String.class};
                Object[] args = new Object[]{path};
                InterceptRule.invokeMethod(webSettings, "setDatabasePath", paramTypes, args);
                return;
            }
        }

    }

    public final void h() {
        WebSettings webSettings;
        if (!this.b) {
            webSettings = this.a;
            if (webSettings != null) {
                webSettings = this.a;
                Class[] paramTypes = new Class[]{Boolean.TYPE};
                boolean value = false;
                Object[] args = new Object[]{Boolean.valueOf(value)};
                InterceptRule.invokeMethod(webSettings, "setDisplayZoomControls", paramTypes, args);
                return;
            }
        }

    }

    public final void i() {
        if (!this.b && this.a != null) {
            this.a.setDomStorageEnabled(true);
        }

    }

    /**
     * This is the only setter that catches Throwable, so an exception from enabling scripts is
     * printed and swallowed rather than reaching the caller.
     */
    public final void j(boolean enabled) {
        try {
            if (!this.b && this.a != null) {
                this.a.setJavaScriptEnabled(enabled);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public final void k() {
        if (!this.b && this.a != null) {
            // valueOf resolves the constant by its exact name. A name with no matching constant
            // would throw IllegalArgumentException at run time.
            Enum layout = WebSettings.LayoutAlgorithm.valueOf("NARROW_COLUMNS");
            this.a.setLayoutAlgorithm((WebSettings.LayoutAlgorithm) layout);
        }

    }

    /**
     * Synchronized on this wrapper, as is n(). The parameter type given for the reflective lookup
     * is the PluginState enum class itself.
     */
    public final synchronized void l() {
        WebSettings webSettings;
        if (!this.b) {
            webSettings = this.a;
            if (webSettings != null) {
                webSettings = this.a;
                Class[] paramTypes = new Class[]{WebSettings.PluginState.class};
                WebSettings.PluginState state = WebSettings.PluginState.valueOf("ON_DEMAND");
                Object[] args = new Object[]{state};
                InterceptRule.invokeMethod(webSettings, "setPluginState", paramTypes, args);
            }
        }

    }

    public final void m() {
        if (!this.b && this.a != null) {
            Enum priority = WebSettings.RenderPriority.valueOf("HIGH");
            this.a.setRenderPriority((WebSettings.RenderPriority) priority);
        }

    }

    /**
     * First tries the direct setTextZoom(100), where 100 means unscaled text. If that throws an
     * Exception, it retries the same value through the reflective call using Integer.TYPE.
     */
    public final synchronized void n() {
        WebSettings webSettings;
        if (!this.b) {
            webSettings = this.a;
            if (webSettings != null) {
                try {
                    this.a.setTextZoom(100);
                } catch (Exception e) {
                    Class[] paramTypes = new Class[]{Integer.TYPE};
                    Object[] args = new Object[]{Integer.valueOf(100)};
                    InterceptRule.invokeMethod(this.a, "setTextZoom", paramTypes, args);
                }
            }
        }

    }
}
