/*
 * An RTSP session failure: an error status from the server or a message that could not be handled.
 */
package media;

import java.io.IOException;

public class ProtocolError extends IOException {
    public ProtocolError(String message) {
        super(message);
    }

    public ProtocolError(Throwable cause) {
        super(cause);
    }
}
