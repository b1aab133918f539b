package arrays;

/** A map from keys to values. */
public final class ArrayKeyMap<K, V> extends java.util.HashMap<K, V> {
}
