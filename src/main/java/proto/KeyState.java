package proto;

/** Status of a key in a keyset (ordinal = proto number). */
public enum KeyState { UNKNOWN_STATUS, ENABLED, DISABLED, DESTROYED }
