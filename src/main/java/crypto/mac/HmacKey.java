/*
 * An HMAC key: its parameters, secret key bytes and the key id its tags carry (null for RAW).
 */
package crypto.mac;

import crypto.secret.KeyWrapper;

import primitives.Parameters;

public final class HmacKey extends com.bumptech.glide.c_2 {
    public final ActivityCallback parameters;
    public final KeyWrapper secret;
    public final Integer idRequirement;

    public HmacKey(ActivityCallback parameters, KeyWrapper secret, Integer idRequirement) {
        this.parameters = parameters;
        this.secret = secret;
        this.idRequirement = idRequirement;
    }

    @Override
    public Parameters i() {
        return parameters;
    }

    @Override
    public Integer h() {
        return idRequirement;
    }
}
