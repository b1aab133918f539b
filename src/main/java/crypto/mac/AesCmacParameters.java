/*
 * Parameters of an AES-CMAC MAC key: the AES key size in bytes.
 */
package crypto.mac;

public final class AesCmacParameters {
    private final int keySizeBytes;

    public AesCmacParameters(int keySizeBytes) {
        this.keySizeBytes = keySizeBytes;
    }

    public int getKeySizeBytes() {
        return keySizeBytes;
    }
}
