/*
 * The same pass-through suspend step, except that the coroutine context is supplied by the caller
 * and handed to the base class together with the wrapped continuation.
 */
package app.coroutine;

import continuation.BaseContextContinuation;
import coroutines.Continuation;

import kotlin.coroutines.CoroutineContext;

import results.FailureMapper;

public final class ContextContinuation extends BaseContextContinuation {

    @Override
    public final Object invokeSuspend(Object result) {
        FailureMapper.throwIfFailure(result);
        return result;
    }

    public ContextContinuation(CoroutineContext context, Continuation continuation) {
        super(context, continuation);
    }
}
