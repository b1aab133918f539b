package crypto.proto;

/** Hash function of HMAC parameters (ordinal = proto number). */
public enum HashType { UNKNOWN_HASH, SHA1, SHA384, SHA256, SHA512, SHA224 }
