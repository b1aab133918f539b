/*
 * Converts a playback position in milliseconds to microseconds.
 */
package time;

public final class Timing {
    private Timing() {
    }

    public static long toNtp(long ms) {
        return ms * 1000;
    }
}
