/*
 * An AES-CMAC MAC key: its parameters and secret key bytes.
 */
package crypto.mac;

import crypto.secret.KeyWrapper;

public final class AppRequest {
    public final AesCmacParameters parameters;
    public final KeyWrapper secret;

    public AppRequest(AesCmacParameters parameters, KeyWrapper secret) {
        this.parameters = parameters;
        this.secret = secret;
    }
}
