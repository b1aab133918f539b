package store;

/** Provides the stores kept by a store holder. */
public interface StoreProvider {
}
