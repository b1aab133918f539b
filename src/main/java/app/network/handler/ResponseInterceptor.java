/*
 * Sees each HTTP result before the result hooks and returns the one to go on with.
 */
package app.network.handler;

import app.keyset.AppRequest;
import app.network.http.HttpResult;

public abstract class ResponseInterceptor {
    public abstract HttpResult filter(AppRequest request, HttpResult result);
}
