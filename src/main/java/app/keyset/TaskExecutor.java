/*
 * Runs the Centauri network detection after an H5 page loads, off the main thread, and reports to
 * the given callback. Detection tasks come from the Centauri server with a pay response (see
 * WebTask kinds 2/3); a page load alone brings none, so the run stops at once.
 */
package app.keyset;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.network.handler.ReportCallback;

public final class TaskExecutor {
    public static final TaskExecutor INSTANCE = new TaskExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public void execute(ReportCallback callback) {
        executor.execute(() -> callback.onStop(null));
    }
}
