package crypto.functions;

/**
 * The parse/serialize function objects of the AES-CMAC and HMAC registrations, one per kind
 * (24-27 AES-CMAC parameters and keys, 28-29 HMAC parameters).
 */
public final class EmbedView {
    public final int kind;

    public EmbedView(int kind) {
        this.kind = kind;
    }
}
