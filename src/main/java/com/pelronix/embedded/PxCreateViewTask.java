/*
 * Builds the shared embedded view on the main thread: a PxViewContainer placed at (x, y) with the
 * given size in the activity's content frame, initialised for canvas drawing. It becomes
 * PxEmbedMgr.gPxEmbedView, which EmbedCleanup later removes.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.widget.FrameLayout;

public final class PxCreateViewTask implements Runnable {
    public final Activity activity;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final boolean showKeyboardOverlay;
    public final boolean captureFocus;
    public final String midasDir;

    public PxCreateViewTask(Activity activity, int x, int y, int width, int height, boolean showKeyboardOverlay,
            boolean captureFocus, String midasDir) {
        this.activity = activity;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.showKeyboardOverlay = showKeyboardOverlay;
        this.captureFocus = captureFocus;
        this.midasDir = midasDir;
    }

    @Override
    public void run() {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // A view left by an earlier create is replaced, as EmbedCleanup would remove it.
        if (PxEmbedMgr.gPxEmbedView != null) {
            content.removeView(PxEmbedMgr.gPxEmbedView);
        }
        PxEmbedMgr.SetEnableKeyboardOverlay(showKeyboardOverlay);
        PxViewContainer view = new PxViewContainer(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);
        view.setFocusable(captureFocus);
        view.setFocusableInTouchMode(captureFocus);
        view.InitPxView(true, false);
        content.addView(view);
        if (captureFocus) {
            view.requestFocus();
        }
        PxEmbedMgr.gPxEmbedView = view;
    }
}
