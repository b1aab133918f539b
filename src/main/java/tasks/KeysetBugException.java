package tasks;

/** A keyset that should have been valid was not: a bug. */
public final class KeysetBugException extends RuntimeException {
    public KeysetBugException(Throwable cause) {
        super(cause);
    }
}
