package app.common;

import flags.EventFlags;

/** Told, per listener, when one round of events has been delivered. */
public interface ListenerCompletion {
    void onIterationFinished(Object listener, EventFlags flags);
}
