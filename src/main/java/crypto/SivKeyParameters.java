package crypto;

/** AES-SIV key parameters: key size in bytes and variant. */
public final class SivKeyParameters {
    public final int keySizeBytes;
    public final SivKeyVariant variant;

    public SivKeyParameters(int keySizeBytes, SivKeyVariant variant) {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }
}
