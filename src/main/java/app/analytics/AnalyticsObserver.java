package app.analytics;

/** A listener of player analytics events. */
public interface AnalyticsObserver {
}
