package app.core;

import crypto.util.SecretKeyBytes;

/** Parser of serialized parameters under a type URL (the URL bytes and its parse function). */
public final class ParametersParser {
    public final SecretKeyBytes typeUrl;
    public final Object function;

    public ParametersParser(SecretKeyBytes typeUrl, Object function) {
        this.typeUrl = typeUrl;
        this.function = function;
    }
}
