package extractor;

import java.io.IOException;

import extraction.ExtractorSink;

/** Reads one container format. */
public interface StreamExtractor {
    /** Whether the input starts like this format; only peeks. */
    boolean sniff(StreamInput input) throws IOException;

    /** The extractor this one stands for, used to name it. */
    Object getUnderlying();

    void init(ExtractorSink output);
}
