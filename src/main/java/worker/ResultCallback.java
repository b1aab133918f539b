/*
 * Receives the result of a BackgroundCall on the handler's thread.
 */
package worker;

public interface ResultCallback {
    void onResult(Object result);
}
