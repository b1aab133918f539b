package requests;

import app.network.handler.NetResponse;
import app.network.handler.ReportCallback;

/** Relays a report request's outcome to the caller's callback. */
public final class ReportResultHandler implements ReportCallback {
    private final ReportCallback callback;

    public ReportResultHandler(ReportCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(NetResponse response) {
        callback.onSuccess(response);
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
