package tasks;

/** The result of an asynchronous Play request: a value or an exception, once complete. */
public final class PlayTask {
    private boolean complete;
    private Object result;
    private Exception exception;

    synchronized boolean complete(Object result, Exception exception) {
        if (complete) return false;
        complete = true;
        this.result = result;
        this.exception = exception;
        return true;
    }
}
