package track;

/** A track output that drops everything. */
public final class DiscardLogger implements Logger2 {
}
