/*
 * Turns one raw metadata block into a single stream entry. The bytes are decoded as UTF-8, or as
 * Latin-1 if UTF-8 fails, and the text is then scanned for key='value'; pairs whose normalized
 * keys fill in the title and URL. The raw bytes always go into the entry with the parsed fields.
 * The two charset decoders belong to the instance and are reset after each use, and since
 * CharsetDecoder is not thread-safe, one instance must not decode on two threads at once.
 */
package app.streammeta;

import decoder.MetadataInput;
import media.Metadata;
import media.MetadataEntry;
import metadata.MetadataDecoder;
import util.StringNormalizer;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StreamMetadataDecoder extends MetadataDecoder {

    /**
     * The lazy groups end each pair at the first "';". For StreamTitle='A';StreamUrl='B'; the
     * first match is key StreamTitle with value A. DOTALL lets values span line breaks.
     */
    public static final Pattern metadataPattern =
            Pattern.compile("(.+?)='(.*?)';", Pattern.DOTALL);

    public final CharsetDecoder utf8Decoder = StandardCharsets.UTF_8.newDecoder();
    public final CharsetDecoder latin1Decoder = StandardCharsets.ISO_8859_1.newDecoder();

    @Override
    public final Metadata decode(MetadataInput metadataInput, ByteBuffer buffer) {
        CharsetDecoder utf8 = this.utf8Decoder;
        CharsetDecoder latin1 = this.latin1Decoder;
        String str = null;
        try {
            // A malformed UTF-8 sequence throws here, which leaves str null so that the Latin-1
            // attempt runs.
            str = utf8.decode(buffer).toString();
        } catch (CharacterCodingException ignored) {
            utf8.reset();
            buffer.rewind();
        } finally {
            // Decoding moves the buffer's position, so the buffer is rewound here so that the next
            // decode and the raw copy start again at byte 0.
            utf8.reset();
            buffer.rewind();
        }
        if (str == null) {
            try {
                str = latin1.decode(buffer).toString();
            } catch (CharacterCodingException ignored) {
                latin1.reset();
                buffer.rewind();
            } finally {
                latin1.reset();
                buffer.rewind();
            }
        }

        // After the rewind the position is 0, so this copies every byte up to the limit.
        var rawMetadata = new byte[buffer.limit()];
        buffer.get(rawMetadata);

        if (str == null) {
            return new Metadata(new MetadataEntry[] {new StreamMetadata(null, null, rawMetadata)});
        }

        var streamUrl = (String) null;
        var streamTitle = (String) null;

        Matcher matcher = metadataPattern.matcher(str);
        // Each search starts where the last match ended. If a key appears twice, its last value
        // wins, and unrecognized keys are ignored.
        for (int index = 0; matcher.find(index); index = matcher.end()) {
            var key = matcher.group(1);
            var value = matcher.group(2);
            if (key != null) {
                switch (StringNormalizer.normalizeKey(key)) {
                    case "streamurl" -> streamUrl = value;
                    case "streamtitle" -> streamTitle = value;
                }
            }
        }

        return new Metadata(new MetadataEntry[] {new StreamMetadata(streamTitle, streamUrl, rawMetadata)});
    }
}
