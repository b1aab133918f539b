package flow;

import continuation.Continuation;

/** Receives emitted values; may suspend (returning COROUTINE_SUSPENDED). */
public interface Emitter {
    Object emit(Object value, Continuation continuation);
}
