/*
 * How an AES-CMAC tag is prefixed: TINK, CRUNCHY, LEGACY or RAW.
 */
package crypto.mac;

public final class AesCmacVariant {
    public static final AesCmacVariant TINK = new AesCmacVariant("TINK");
    public static final AesCmacVariant CRUNCHY = new AesCmacVariant("CRUNCHY");
    public static final AesCmacVariant LEGACY = new AesCmacVariant("LEGACY");
    public static final AesCmacVariant RAW = new AesCmacVariant("NO_PREFIX");

    private final String name;

    private AesCmacVariant(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
