package operators;

/** A test on a flow value. */
public interface Condition {
    boolean test(Object value);
}
