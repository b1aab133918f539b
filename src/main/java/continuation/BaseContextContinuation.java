/*
 * A continuation bound to an explicit coroutine context.
 */
package continuation;

import coroutines.Continuation;

import kotlin.coroutines.CoroutineContext;

public abstract class BaseContextContinuation extends BaseContinuation {
    private final CoroutineContext context;

    protected BaseContextContinuation(CoroutineContext context, Continuation completion) {
        super(completion);
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }
}
