package player;

/** A loader shared by requests, with the number of requests holding it. */
public final class LoaderRef {
    public final Object loader;
    public int refCount;

    public LoaderRef(Object loader) {
        this.loader = loader;
    }
}
