/*
 * Finishes the activity that shows the JS bridge's page (the page asked to close).
 */
package tasks;

import android.app.Activity;

import app.jsbridge.JsBridge;
import centauri.CentauriHelper;

public final class DelayedTask implements Runnable {
    public final JsBridge bridge;

    public DelayedTask(JsBridge bridge, int kind) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        Activity activity = CentauriHelper.findActivity(bridge.webView.getContext());
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
