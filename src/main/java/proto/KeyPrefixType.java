package proto;

/** How a key's output is prefixed (ordinal = proto number). */
public enum KeyPrefixType {
    UNKNOWN_PREFIX, TINK, LEGACY, RAW, CRUNCHY;

    public int getNumber() {
        return ordinal();
    }
}
