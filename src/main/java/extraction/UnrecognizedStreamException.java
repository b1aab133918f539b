package extraction;

import java.io.IOException;
import java.util.List;

/** No extractor could read the stream; rejected lists those that sniffed and refused. */
public final class UnrecognizedStreamException extends IOException {
    public final List<?> rejected;

    public UnrecognizedStreamException(String message, List<?> rejected) {
        super(message);
        this.rejected = rejected;
    }
}
