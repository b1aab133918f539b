/*
 * Builds the error of a malformed manifest.
 */
package d1;

import common.ParserException;

public final class g0_2 {
    public static ParserException b(Throwable cause, String message) {
        return ParserException.create(cause, message);
    }
}
