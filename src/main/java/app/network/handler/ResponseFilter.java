/*
 * Intercepts responses and, on every path, returns the result it was given.
 */
package app.network.handler;

import app.keyset.AppRequest;
import app.network.http.HttpResult;

/**
 * {@link ResponseInterceptor} that returns the response unchanged.
 */
public final class ResponseFilter extends ResponseInterceptor {
    public final NetworkSender config;

    public ResponseFilter(NetworkSender config) {
        this.config = config;
    }

    @Override
    public HttpResult filter(AppRequest request, HttpResult result) {
        // Locks on the instance, so concurrent filter calls on one filter run one at a time.
        synchronized (this) {
            if (request == null) {
                return result;
            }
            if (!request.filterable) {
                return result;
            }
            return result;
        }
    }
}
