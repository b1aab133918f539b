/*
 * A malformed message or header.
 */
package common;

import java.io.IOException;

public class ParserException extends IOException {
    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public static ParserException create(Throwable cause, String message) {
        return new ParserException(message, cause);
    }
}
