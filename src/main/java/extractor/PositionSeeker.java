/*
 * Searches an input for the position of a timestamp.
 */
package extractor;

import java.io.IOException;

public interface PositionSeeker {
    SearchResult seekTimestamp(DataInput input, long timeUs) throws IOException;

    void flush();
}
