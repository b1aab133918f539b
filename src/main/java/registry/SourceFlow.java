package registry;

import continuation.Continuation;
import flow.Emitter;

/** A flow collected into an emitter; may suspend (returning COROUTINE_SUSPENDED). */
public interface SourceFlow {
    Object collect(Emitter emitter, Continuation continuation);
}
