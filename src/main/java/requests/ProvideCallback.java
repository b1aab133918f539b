/*
 * Outcome of a provide request: a success whose body has a non-zero "ret" counts as a failure with
 * that code; everything is passed on to the wrapped callback.
 */
package requests;

import org.json.JSONObject;

import app.network.handler.NetResponse;
import app.network.handler.ReportCallback;

public final class ProvideCallback implements ReportCallback {
    private final ReportCallback callback;

    public ProvideCallback(ReportCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(NetResponse response) {
        int ret = -1;
        try {
            ret = new JSONObject(response.body).optInt("ret", -1);
        } catch (Exception e) {
            // an unreadable body is a failed delivery
        }
        if (ret == 0) {
            callback.onSuccess(response);
        } else {
            response.returnCode = ret;
            callback.onFailure(response);
        }
    }

    @Override
    public void onFailure(NetResponse response) {
        callback.onFailure(response);
    }

    @Override
    public void onStop(NetResponse response) {
        callback.onStop(response);
    }
}
