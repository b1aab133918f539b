package urllaunch;

/** Launching needs an activity and none is attached. */
public final class NoActivityException extends RuntimeException {
    public NoActivityException() {
        super("Launching a URL requires a foreground activity.");
    }
}
