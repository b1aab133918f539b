/*
 * Result of one HTTP request: status code and body, or the error that ended it, plus the
 * ResultInfo a ResponseHandler derives from it.
 */
package app.network.http;

import app.keyset.AppRequest;
import app.result.ResultInfo;

public final class HttpResult {
    public AppRequest request;
    public int code;
    public String body;
    public Exception error;
    public ResultInfo resultInfo;

    public boolean isSuccess() {
        return error == null && code == 200;
    }
}
