package i0;

/** A consumer of values (window layout infos). */
public interface a_2 {
    void accept(Object value);
}
