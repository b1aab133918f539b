package app.error;

/** A player operation (such as release) did not finish in time. */
public final class PlayerTimeoutException extends RuntimeException {
    public PlayerTimeoutException(String message) {
        super(message);
    }
}
