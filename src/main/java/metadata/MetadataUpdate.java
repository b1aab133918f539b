package metadata;

/** New metadata to install. */
public final class MetadataUpdate {
    public final MetadataMap metadata;

    public MetadataUpdate(MetadataMap metadata) {
        this.metadata = metadata;
    }
}
