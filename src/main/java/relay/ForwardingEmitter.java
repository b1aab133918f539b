package relay;

import continuation.Continuation;
import flow.Emitter;

/** Passes each value on to the downstream emitter. */
public final class ForwardingEmitter implements Emitter {
    private final Emitter downstream;
    public final int kind;

    public ForwardingEmitter(Emitter downstream, int kind) {
        this.downstream = downstream;
        this.kind = kind;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        return downstream.emit(value, continuation);
    }
}
