/*
 * Collects media metadata fields that metadata entries fill in.
 */
package media;

public final class MediaMetadataBuilder {
    public CharSequence title;
}
