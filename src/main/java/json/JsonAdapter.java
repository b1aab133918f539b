package json;

/** Converts values of one type to and from JSON. */
public abstract class JsonAdapter<T> {
}
