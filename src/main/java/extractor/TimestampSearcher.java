package extractor;

import java.io.IOException;

/** Searches a window of input for the position of a timestamp. */
public interface TimestampSearcher {
    SeekResult findTargetPosition(ParserInput input, long targetTimestamp) throws IOException;

    void clearBuffer();
}
