/*
 * Turns 90 kHz presentation timestamps into microseconds, adjusted by an offset.
 */
package media;

public final class PtsConverter {
    private final long offsetUs;

    public PtsConverter(long offsetUs) {
        this.offsetUs = offsetUs;
    }

    public long adjust(long pts90kHz) {
        return pts90kHz * 1000000L / 90000L + offsetUs;
    }
}
