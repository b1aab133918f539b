package playcore;

import review.ReviewClient;
import tasks.TaskSource;

/** Runs a request on the service's thread, failing its task when the request throws. */
public final class ServiceTask implements Runnable {
    private final TaskSource source;
    private final Runnable request;

    public ServiceTask(ReviewClient.Service service, TaskSource source, TaskSource result, Runnable request) {
        this.source = result;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            request.run();
        } catch (RuntimeException e) {
            source.trySetException(e);
        }
    }
}
