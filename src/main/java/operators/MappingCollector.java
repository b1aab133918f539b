package operators;

import continuation.Continuation;
import flow.Emitter;
import transform.ValueTransform;

/** Passes each value, transformed, on to the downstream emitter. */
public final class MappingCollector implements Emitter {
    private final Emitter downstream;
    private final ValueTransform transform;
    public final int kind;

    public MappingCollector(Emitter downstream, ValueTransform transform, int kind) {
        this.downstream = downstream;
        this.transform = transform;
        this.kind = kind;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        return downstream.emit(transform.apply(value), continuation);
    }
}
