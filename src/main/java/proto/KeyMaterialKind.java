package proto;

/** Kind of key material (ordinal = proto number). */
public enum KeyMaterialKind { UNKNOWN_KEYMATERIAL, SYMMETRIC, ASYMMETRIC_PRIVATE, ASYMMETRIC_PUBLIC, REMOTE }
