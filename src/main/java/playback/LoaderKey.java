package playback;

/** Key of a shared loader. */
public final class LoaderKey {
    public final Object id;

    public LoaderKey(Object id) {
        this.id = id;
    }
}
