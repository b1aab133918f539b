/* Executors for Glide callbacks. */
package app.executors;

import java.util.concurrent.Executor;

public final class CallbackExecutors {
    public static final Executor DIRECT = com.bumptech.glide.util.Executors.directExecutor();

    private CallbackExecutors() {
    }
}
