/*
 * Base of the generated suspend-lambda continuations: the completion to resume and the step body.
 */
package continuation;

import coroutines.Continuation;

public abstract class BaseContinuation implements Continuation {
    public final Continuation completion;

    protected BaseContinuation(Continuation completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);
}
