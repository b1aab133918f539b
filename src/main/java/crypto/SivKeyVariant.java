package crypto;

/** How AES-SIV output is prefixed: TINK (key id prefix) or NO_PREFIX. */
public final class SivKeyVariant {
    public static final SivKeyVariant TINK = new SivKeyVariant("TINK");
    public static final SivKeyVariant NO_PREFIX = new SivKeyVariant("NO_PREFIX");

    private final String name;

    private SivKeyVariant(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
