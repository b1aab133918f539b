/*
 * The entries decoded from one metadata block.
 */
package media;

public final class Metadata {
    public final MetadataEntry[] entries;

    public Metadata(MetadataEntry[] entries) {
        this.entries = entries;
    }
}
