/*
 * What a loader does after a failed load (TaskLoader.DONT_RETRY: give up).
 */
package app.loader;

public final class RetryAction {
}
