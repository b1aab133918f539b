package arrays;

/** A set with the given initial capacity. */
public final class ArrayBag extends java.util.HashSet<Object> {
    public ArrayBag(int capacity) {
        super(capacity);
    }
}
