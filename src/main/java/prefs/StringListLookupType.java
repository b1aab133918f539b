package prefs;

/** How a stored string list was found to be encoded. */
public enum StringListLookupType {
    PLATFORM_ENCODED,
    JSON_ENCODED,
    UNEXPECTED_STRING
}
