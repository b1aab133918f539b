/*
 * How often and after what delay a request is retried.
 */
package app.network.util;

public final class RetryPolicy {
    public int retries;
    public long delay;
    public Object tag;
    public Object extra;
}
