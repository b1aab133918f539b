package arrays;

/** A map with the given initial capacity. */
public final class ArrayBag extends java.util.HashMap<Object, Object> {
    public ArrayBag(int capacity) {
        super(capacity);
    }
}
