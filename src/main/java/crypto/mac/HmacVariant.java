/*
 * How an HMAC tag is prefixed: TINK, CRUNCHY, LEGACY or RAW.
 */
package crypto.mac;

public final class HmacVariant {
    public static final HmacVariant TINK = new HmacVariant("TINK");
    public static final HmacVariant CRUNCHY = new HmacVariant("CRUNCHY");
    public static final HmacVariant LEGACY = new HmacVariant("LEGACY");
    public static final HmacVariant RAW = new HmacVariant("NO_PREFIX");

    private final String name;

    private HmacVariant(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
