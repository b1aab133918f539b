/*
 * Releases the values a span lookup drops.
 */
package app.net.http;

public interface BridgeCallback {
    void release(Object value);
}
