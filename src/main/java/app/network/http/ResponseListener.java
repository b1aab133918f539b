/*
 * Gets the HTTP result of a request.
 */
package app.network.http;

public interface ResponseListener {
    void onResponse(HttpResult response);
}
