/*
 * The hash function of an HMAC key.
 */
package crypto.mac;

public final class HmacHashType {
    public static final HmacHashType SHA1 = new HmacHashType("SHA1");
    public static final HmacHashType SHA224 = new HmacHashType("SHA224");
    public static final HmacHashType SHA256 = new HmacHashType("SHA256");
    public static final HmacHashType SHA384 = new HmacHashType("SHA384");
    public static final HmacHashType SHA512 = new HmacHashType("SHA512");

    private final String name;

    private HmacHashType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
