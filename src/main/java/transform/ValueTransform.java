package transform;

/** Maps one flow value to another, synchronously. */
public interface ValueTransform {
    Object apply(Object value);
}
