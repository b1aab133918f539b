/*
 * Outcome of a timestamp search: type -1 overestimated, -2 underestimated, 0 found, -3 none;
 * with the time found and the input position to continue from.
 */
package extractor;

public final class SearchResult {
    public static final SearchResult NO_RESULT = new SearchResult(-3, -9223372036854775807L, -1);

    public final int type;
    public final long timeUs;
    public final long position;

    public SearchResult(int type, long timeUs, long position) {
        this.type = type;
        this.timeUs = timeUs;
        this.position = position;
    }
}
