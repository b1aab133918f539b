/*
 * Encoder context over an output stream with the encoders for messages and for plain values,
 * and a fallback encoder.
 */
package protoenc;

import java.io.OutputStream;
import java.util.Map;

import encoding.ValueEncoder;

public final class ProtoEncoderContext {
    public final OutputStream output;
    public final Map<Class<?>, ValueEncoder<?>> encoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final ValueEncoder<Object> fallback;

    public ProtoEncoderContext(OutputStream output, Map<Class<?>, ValueEncoder<?>> encoders,
            Map<Class<?>, ValueEncoder<?>> valueEncoders, ValueEncoder<Object> fallback) {
        this.output = output;
        this.encoders = encoders;
        this.valueEncoders = valueEncoders;
        this.fallback = fallback;
    }
}
