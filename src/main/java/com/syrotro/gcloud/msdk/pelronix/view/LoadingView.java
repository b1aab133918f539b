/*
 * The page-loading cover of the MSDK web views: a view in the loading colour with a spinner over the
 * page. One at a time: start/cancel/destroy act on the last one made.
 */
package com.syrotro.gcloud.msdk.pelronix.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.syrotro.gcloud.msdk.pelronix.webview.WebViewManager;

public class LoadingView extends FrameLayout {
    private static LoadingView current;

    public LoadingView(Activity activity, String color) {
        super(activity);
        setBackgroundColor(WebViewManager.parseColor(color.startsWith("#") ? color : "#" + color, "#FFFFFF"));
        addView(new ProgressBar(activity), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        setVisibility(View.GONE);
        current = this;
    }

    public void addViewToGroup(ViewGroup group) {
        group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void start() {
        final LoadingView view = current;
        if (view != null) view.post(() -> view.setVisibility(View.VISIBLE));
    }

    /** Hides the cover; may be called from any thread. */
    public static void cancel() {
        final LoadingView view = current;
        if (view != null) view.post(() -> view.setVisibility(View.GONE));
    }

    public static void destroy() {
        LoadingView view = current;
        current = null;
        if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
