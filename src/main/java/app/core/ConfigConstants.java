package app.core;

import crypto.util.SecretKeyBytes;

/** Parser of serialized keys under a type URL (the URL bytes and its parse function). */
public final class ConfigConstants {
    public final SecretKeyBytes typeUrl;
    public final Object function;

    public ConfigConstants(SecretKeyBytes typeUrl, Object function) {
        this.typeUrl = typeUrl;
        this.function = function;
    }
}
