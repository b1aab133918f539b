package app.resource;

/** Tries, one after another, the ways to fetch a load's data; startNext is true once a fetch started. */
public interface DataFetcherGenerator {
    boolean startNext();

    void cancel();
}
