package app.core;

import java.security.GeneralSecurityException;

import registry.SerializedKey;

/** Serializes a key object of one class. */
public interface KeySerializeFunction {
    SerializedKey serializeKey(com.bumptech.glide.c_2 key) throws GeneralSecurityException;
}
