package prefs;

/** A stored string list's raw JSON text (when JSON encoded) and its encoding. */
public final class StringListResult {
    public final String jsonEncodedValue;
    public final StringListLookupType type;

    public StringListResult(String jsonEncodedValue, StringListLookupType type) {
        this.jsonEncodedValue = jsonEncodedValue;
        this.type = type;
    }
}
