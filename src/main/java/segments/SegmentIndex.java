/*
 * Index of a media representation's segments (number, time, duration and location of each).
 */
package segments;

import ranges.SegmentRange;

public interface SegmentIndex {
    /** Segment number holding timeUs. */
    long getGap(long timeUs, long periodDurationUs);

    /** Start time of a segment. */
    long minimumOffset(long segmentNum);

    /** Location of a segment. */
    SegmentRange getSource(long segmentNum);

    /** First available segment number. */
    long zeroDelta(long periodDurationUs, long nowUnixTimeUs);

    /** Segment count. */
    long estimateLong(long periodDurationUs);

    /** When the next segment becomes available (unset when not live). */
    long noTimestamp(long periodDurationUs, long nowUnixTimeUs);

    /** Available segment count. */
    long estimateLongPair(long periodDurationUs, long nowUnixTimeUs);

    /** Duration of a segment. */
    long clampLong(long segmentNum, long periodDurationUs);

    /** Whether segments are listed explicitly. */
    boolean isEnabled();

    /** First segment number. */
    long getPosition();
}
