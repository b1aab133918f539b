package review;

import com.google.android.gms.common.api.Status;

import errors.ReviewErrors;
import tasks.TaskSource;

/** Asks the review service for a review flow; without a bound service the request fails. */
public final class ReviewRequestTask implements Runnable {
    private final ReviewClient client;
    private final TaskSource source;

    public ReviewRequestTask(ReviewClient client, TaskSource source, TaskSource result) {
        this.client = client;
        this.source = result;
    }

    @Override
    public void run() {
        ReviewClient.logger.info("requestInAppReview (%s) not bound", client.packageName);
        source.trySetException(new ReviewException(new Status(-100, ReviewErrors.messages.get(-100))));
    }
}
