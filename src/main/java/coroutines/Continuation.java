/*
 * A suspended computation's continuation: the context it runs in.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
    CoroutineContext getContext();
}
