/*
 * Push intent extras as the push service sent them. The vendor's transport encoding of extras is
 * not reproduced: values pass through unchanged.
 */
package app.codec;

public final class StringCodec {
    private StringCodec() {
    }

    public static String decode(String value) {
        return value;
    }
}
