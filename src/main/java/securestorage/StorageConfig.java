package securestorage;

/** Secure-storage options; the key suffix tells apart the keystore aliases of several stores. */
public final class StorageConfig {
    private final String keySuffix;

    public StorageConfig(String keySuffix) {
        this.keySuffix = keySuffix;
    }

    public String getKeySuffix() {
        return keySuffix;
    }
}
