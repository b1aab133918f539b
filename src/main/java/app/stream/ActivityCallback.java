/* A byte range of a stream resource: a reference (relative to a base URL), start and length (-1: to the end). */
package app.stream;

public final class ActivityCallback {
    public final String reference;
    public final long start;
    public final long length;

    public ActivityCallback(String reference, long start, long length) {
        this.reference = reference;
        this.start = start;
        this.length = length;
    }
}
