/*
 * Work run off the caller's thread (DispatchTask kind 1); its result, or null when it throws, goes
 * to a ResultCallback.
 */
package worker;

public interface BackgroundCall {
    Object call() throws Exception;
}
