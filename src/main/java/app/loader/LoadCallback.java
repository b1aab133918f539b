/*
 * Hears how a LoadTask ended and decides whether a failed one is retried.
 */
package app.loader;

import java.io.IOException;

public interface LoadCallback {
    RetryAction onLoadError(LoadTask task, long startMs, long durationMs, IOException error, int errorCount);

    void onLoadCompleted(LoadTask task, long startMs, long durationMs, boolean released);

    void onLoadCanceled(LoadTask task, long startMs, long durationMs);
}
