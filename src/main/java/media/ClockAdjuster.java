/*
 * Maps a 90 kHz stream timestamp to microseconds from the first one seen.
 */
package media;

public final class ClockAdjuster {
    private long firstTimestamp = -1;

    public synchronized long adjust(long pts90k) {
        if (firstTimestamp == -1) {
            firstTimestamp = pts90k;
        }
        return (pts90k - firstTimestamp) * 1000000L / 90000L;
    }
}
