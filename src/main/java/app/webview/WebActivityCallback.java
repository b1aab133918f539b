/*
 * Lets page and activity callbacks act on one web activity: finishing it with a result code and
 * updating its title area.
 */
package app.webview;

import android.text.TextUtils;
import android.view.View;

import com.centauri.oversea.business.h5.CTIWebActivity;

import app.jsbridge.ActivityCallback;
import app.jsbridge.PageCallback;
import util.StringUtils;

public final class WebActivityCallback implements PageCallback, ActivityCallback {
    public final CTIWebActivity activity;

    public WebActivityCallback(CTIWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void finishWithResult(int res) {
        StringUtils.log(res, "retCode: ", "CTIWebActivity");
        // The caller's code is reported only when an intercept manager exists; otherwise -1 is
        // sent. In both cases the activity then finishes.
        if (activity.interceptManager != null) {
            activity.appRequest.sendResult(activity.requestId, res);
        } else {
            activity.appRequest.sendResult(activity.requestId, -1);
        }
        activity.finish();
    }

    @Override
    public final void showTitle(String title) {
        activity.loadingView.setVisibility(View.INVISIBLE);
        activity.errorView.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.GONE);
        // The visibility changes above run even for an empty title; only the text update is
        // skipped.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        activity.titleView.setText(title);
    }
}
