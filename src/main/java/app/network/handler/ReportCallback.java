package app.network.handler;

/** Outcome of a sent request: success, failure, or stopped. */
public interface ReportCallback {
    void onSuccess(NetResponse response);

    void onFailure(NetResponse response);

    void onStop(NetResponse response);
}
