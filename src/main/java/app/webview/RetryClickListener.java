/*
 * Click handler for the web activity's retry control; the type fixed at construction chooses how
 * to reload. Type 0 reloads the current page. Any other type shows the loading view, hides the
 * error view and loads a freshly resolved url.
 */
package app.webview;

import android.text.TextUtils;
import android.view.View;

import com.centauri.oversea.business.h5.CTIWebActivity;

import centauri.CentauriHelper;

public final class RetryClickListener implements View.OnClickListener {

    public final int retryType;

    public final CTIWebActivity activity;

    public RetryClickListener(CTIWebActivity activity, int type) {
        this.retryType = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (retryType) {
            case 0:
                int retryCode = CTIWebActivity.retryCode;
                activity.reload();
                break;
            default:
                activity.loadingView.setVisibility(View.VISIBLE);
                activity.errorView.setVisibility(View.INVISIBLE);
                // If getValidUrl yields an empty or null url, the intercept manager's default url
                // is loaded instead, so the click still triggers a load.
                String url = CTIWebActivity.getValidUrl(activity, activity.url);
                if (!TextUtils.isEmpty(url)) {
                    // The log shows the activity's stored url, which can differ from the validated
                    // url that is loaded.
                    CentauriHelper.logVerbose("CTIWebActivity", "loadUrl url: " + activity.url);
                    activity.webView.loadUrl(url);
                } else {
                    activity.getApplicationContext();
                    String rulesUrl = activity.interceptManager
                            .getDefaultUrl();
                    CentauriHelper.logVerbose("CTIWebActivity", "loadUrl url: " + rulesUrl);
                    activity.webView.loadUrl(rulesUrl);
                }
                break;
        }
    }
}
