package handle;

/** Status of a keyset handle entry. */
public enum EntryStatus { ENABLED, DISABLED, DESTROYED }
