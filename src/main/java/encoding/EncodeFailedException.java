package encoding;

import java.io.IOException;

public final class EncodeFailedException extends IOException {
    public EncodeFailedException(String message) {
        super(message);
    }
}
