/*
 * 461 to a SETUP whose transport was not TCP: the caller may retry over TCP.
 */
package rtsp;

import media.ProtocolError;

public final class UnsupportedTransportError extends ProtocolError {
    public UnsupportedTransportError(String message) {
        super(message);
    }
}
