package app.analytics;

import app.common.ClockSource;

/** Records player analytics stamped by its clock. */
public final class AnalyticsRecorder {
    public final ClockSource clock;

    public AnalyticsRecorder(ClockSource clock) {
        this.clock = clock;
    }
}
