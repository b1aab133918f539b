/*
 * A continuation whose suspend step passes the incoming result to throwIfFailure and then returns
 * it unchanged; it runs in the empty coroutine context instead of carrying one of its own.
 */
package app.coroutine;

import continuation.BaseContinuation;
import coroutines.Continuation;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import results.FailureMapper;

public final class EmptyContinuation extends BaseContinuation {

    @Override
    public final Object invokeSuspend(Object result) {
        FailureMapper.throwIfFailure(result);
        return result;
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    public EmptyContinuation(Continuation continuation) {
        super(continuation);
    }
}
