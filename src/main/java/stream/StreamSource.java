/*
 * Listener of a decoder's output stream.
 */
package stream;

public interface StreamSource {
}
