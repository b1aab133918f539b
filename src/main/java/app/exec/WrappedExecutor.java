/*
 * Executor that hands work to the executor service it wraps.
 */
package app.exec;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class WrappedExecutor implements Executor {
    public final ExecutorService delegate;

    public WrappedExecutor(ExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }
}
