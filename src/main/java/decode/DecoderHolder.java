/*
 * A decoder's handler.
 */
package decode;

public final class DecoderHolder {
    public Object handler;
}
