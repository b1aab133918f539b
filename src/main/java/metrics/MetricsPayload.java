package metrics;

/** A batch of client metrics to encode. */
public final class MetricsPayload {
}
