package model;

/** Names a model by its registry key. */
public final class Descriptor {
    public final String key;

    public Descriptor(String key) {
        this.key = key;
    }
}
