package factory;

/** Builds a new object on each call. */
public interface ObjectFactory {
    Object get();
}
