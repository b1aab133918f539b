/*
 * An Authorization header that could not be built.
 */
package parse;

public final class ParseError extends Exception {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
