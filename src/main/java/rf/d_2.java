package rf;

/** An HTTP call. */
public interface d_2 {
}
