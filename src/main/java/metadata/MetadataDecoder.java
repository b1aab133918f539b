/*
 * Decodes one metadata block, read from the buffer's position to its limit, into entries.
 */
package metadata;

import java.nio.ByteBuffer;

import decoder.MetadataInput;
import media.Metadata;

public abstract class MetadataDecoder {
    public abstract Metadata decode(MetadataInput input, ByteBuffer buffer);
}
