package flow;

import continuation.Continuation;

/** A cold source that emits its values to an emitter; may suspend (returning COROUTINE_SUSPENDED). */
public interface EmitSource {
    Object emitValue(Emitter emitter, Continuation continuation);
}
