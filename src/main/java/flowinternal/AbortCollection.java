package flowinternal;

/** Thrown by a collector to stop collecting early; owner is the collector that threw it. */
public final class AbortCollection extends RuntimeException {
    public final Object owner;

    public AbortCollection(Object owner) {
        super("Flow was aborted, no more elements needed", null, false, false);
        this.owner = owner;
    }
}
