/*
 * Result of one timestamp search step: type 0 found at offset, -1 target before the first
 * timestamp (timestamp given), -2 target after the last one (timestamp and offset given), -3 none.
 */
package extractor;

public final class SeekResult {
    public static final SeekResult NOT_FOUND = new SeekResult(-3, -9223372036854775807L, -1L);

    public final int type;
    public final long timestamp;
    public final long offset;

    public SeekResult(int type, long timestamp, long offset) {
        this.type = type;
        this.timestamp = timestamp;
        this.offset = offset;
    }
}
