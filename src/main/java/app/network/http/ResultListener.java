/*
 * Hooks a sender runs around one request: before sending, on the HTTP result, and with the final codes.
 */
package app.network.http;

import app.keyset.AppRequest;

public interface ResultListener {
    void prepareRequest(AppRequest request);

    void handleResponse(AppRequest request, HttpResult result);

    void onResult(int retCode, int statusCode, AppRequest request);
}
