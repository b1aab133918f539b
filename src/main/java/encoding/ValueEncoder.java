package encoding;

import java.io.IOException;

import protoenc.ProtoEncoderContext;

/** Writes one value through an encoder context. */
public interface ValueEncoder<T> {
    void encode(T value, ProtoEncoderContext context) throws IOException;
}
