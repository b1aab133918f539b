/*
 * Sends the queued Centauri statistics off the main thread after an H5 page loads or fails to load
 * (the page first queues its stat); each send's outcome goes to the given callback.
 */
package app.keyset;

import com.centauri.oversea.newapi.CTIPayNewAPI;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.network.handler.NetworkSender;
import app.network.handler.ReportCallback;

public final class TaskExecutor {
    public static final TaskExecutor INSTANCE = new TaskExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public void execute(ReportCallback callback) {
        executor.execute(() -> new NetworkSender(CTIPayNewAPI.singleton().getApplicationContext()).reporter.sendReports(callback));
    }
}
