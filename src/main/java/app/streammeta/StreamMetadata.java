/*
 * Carries the title and URL parsed from one stream metadata block, together with the block's raw
 * bytes, and copies only the title into a media metadata builder.
 */
package app.streammeta;

import media.MediaMetadataBuilder;
import media.MetadataEntry;

import java.util.Arrays;

public final class StreamMetadata implements MetadataEntry {

    public final String streamTitle;
    public final String streamUrl;
    public final byte[] rawMetadata;

    public StreamMetadata(String streamTitle, String streamUrl, byte[] rawMetadata) {
        this.rawMetadata = rawMetadata;
        this.streamTitle = streamTitle;
        this.streamUrl = streamUrl;
    }

    @Override
    public final void populateMediaMetadata(MediaMetadataBuilder builder) {
        // A null title leaves the builder's existing title untouched.
        if (this.streamTitle != null) {
            builder.title = this.streamTitle;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || StreamMetadata.class != o.getClass()) {
            return false;
        }
        // Equality and the hash use only the raw bytes, so two entries with identical bytes
        // compare equal even if their parsed title or URL differ.
        return Arrays.equals(this.rawMetadata, ((StreamMetadata) o).rawMetadata);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.rawMetadata);
    }

    @Override
    public final String toString() {
        return "ICY: title=\""
                + this.streamTitle
                + "\", url=\""
                + this.streamUrl
                + "\", rawMetadata.length=\""
                + this.rawMetadata.length
                + "\"";
    }
}
