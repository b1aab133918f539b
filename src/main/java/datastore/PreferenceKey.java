package datastore;

/** Name of a preference in a preferences data store. */
public final class PreferenceKey {
    public final String name;

    public PreferenceKey(String name) {
        this.name = name;
    }
}
