package immutables;

/** Holds the owner of the registered layout listeners. */
public final class LayoutCallbackHolder {
    public final Object owner;

    public LayoutCallbackHolder(Object owner) {
        this.owner = owner;
    }
}
