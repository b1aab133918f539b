/*
 * One entry of a decoded metadata block; it may copy its fields into a media metadata builder.
 */
package media;

public interface MetadataEntry {
    void populateMediaMetadata(MediaMetadataBuilder builder);
}
