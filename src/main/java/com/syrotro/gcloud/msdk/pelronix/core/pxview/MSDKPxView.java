/*
 * One PixUI view over the game activity: a PxViewContainer added to the activity's content at a
 * position and size. Each operation reports to the callback: 0 done, 11 when the view has not
 * been added (or there is no activity), 3 when PixUI refuses.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.pelronix.embedded.PxViewContainer;

import java.lang.ref.WeakReference;

class MSDKPxView {
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    private final String gameID;
    private final int viewID;
    private MSDKPxViewCallback callback;
    private PxViewContainer container;
    private final FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    static void setActivity(Activity a) {
        activity = new WeakReference<>(a);
    }

    MSDKPxView(String gameID, int viewID) {
        this.gameID = gameID;
        this.viewID = viewID;
    }

    void setCallback(MSDKPxViewCallback callback) {
        this.callback = callback;
    }

    void addView() {
        Activity act = activity.get();
        if (act == null) {
            callback.onViewAdded(gameID, viewID, 11, "no activity to add the view to");
            return;
        }
        if (container == null) {
            container = new PxViewContainer(act);
            act.addContentView(container, params);
            container.InitPxView(false, false);
        }
        callback.onViewAdded(gameID, viewID, 0, "");
    }

    boolean isVisible() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    void loadUrl(String url) {
        if (container == null) {
            callback.onLoadUrl(gameID, viewID, 11, "view not added");
            return;
        }
        boolean ok = container.LoadUrl(url) >= 0;
        callback.onLoadUrl(gameID, viewID, ok ? 0 : 3, ok ? "" : "load url failed");
    }

    void setPosition(int x, int y) {
        params.leftMargin = x;
        params.topMargin = y;
        relayout();
        callback.onSetPosition(gameID, viewID, container == null ? 11 : 0, container == null ? "view not added" : "");
    }

    void setSize(int width, int height) {
        params.width = width;
        params.height = height;
        relayout();
        callback.onSetSize(gameID, viewID, container == null ? 11 : 0, container == null ? "view not added" : "");
    }

    void setVisibility(boolean visible) {
        if (container != null) container.setVisibility(visible ? View.VISIBLE : View.GONE);
        callback.onSetVisibility(gameID, viewID, container == null ? 11 : 0, container == null ? "view not added" : "");
    }

    void remove() {
        if (container != null) {
            container.Close();
            if (container.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) container.getParent()).removeView(container);
            }
            container = null;
        }
        callback.onViewRemoved(gameID, viewID, 0, "");
    }

    private void relayout() {
        if (container != null) container.setLayoutParams(params);
    }
}
