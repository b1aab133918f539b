/*
 * Loader constants.
 */
package app.loader;

public final class TaskLoader {
    public static final RetryAction DONT_RETRY = new RetryAction();
}
