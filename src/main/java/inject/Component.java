package inject;

/** A dependency graph the factories draw their parts from. */
public interface Component {
}
