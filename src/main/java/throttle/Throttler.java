/*
 * Runs its builder's work at most once per interval (ms).
 */
package throttle;

public final class Throttler {
    public final int intervalMs;
    public final Object builder;

    private Throttler(int intervalMs, Object builder) {
        this.intervalMs = intervalMs;
        this.builder = builder;
    }

    public static Throttler create(int intervalMs, Object builder) {
        return new Throttler(intervalMs, builder);
    }
}
