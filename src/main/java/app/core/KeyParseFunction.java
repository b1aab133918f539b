package app.core;

import java.security.GeneralSecurityException;

/** Parses a serialized key of one type URL into a key object. */
public interface KeyParseFunction {
    com.bumptech.glide.c_2 parseKey(Serialization serialization) throws GeneralSecurityException;
}
