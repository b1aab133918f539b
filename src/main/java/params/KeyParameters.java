package params;

/** AES key parameters: key size in bytes and variant. */
public final class KeyParameters {
    public final int keySizeBytes;
    public final BridgeClientHolder variant;

    public KeyParameters(int keySizeBytes, BridgeClientHolder variant) {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }
}
