package crypto;

/** How AES-SIV output is prefixed. */
public final class SivKeyVariant {
}
