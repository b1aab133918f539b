package player;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Runs tasks by posting them to a handler; kind tells the users apart. */
public final class HandlerExecutor implements Executor {
    private final Handler handler;
    public final int kind;

    public HandlerExecutor(Handler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        if (!handler.post(command)) {
            throw new java.util.concurrent.RejectedExecutionException(handler + " is shutting down");
        }
    }
}
