package analytics;

/** One playback analytics event: when it happened and for which media period. */
public final class EventRecord {
    public final long realtimeMs;
    public final Object mediaPeriodId;

    public EventRecord(long realtimeMs, Object mediaPeriodId) {
        this.realtimeMs = realtimeMs;
        this.mediaPeriodId = mediaPeriodId;
    }
}
