package analytics;

/** One playback analytics event: when it happened and for which media period. */
public final class EventRecord {
}
