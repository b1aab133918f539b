/*
 * A recording in progress, run by DispatchTask(7): encoder factory, config, pause state and the
 * callback that gets states and errors.
 */
package capture;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import encoder.Encoder;
import kotlin.Pair;
import recorder.PcmSource;
import recording.RecordConfig;
import stream.StateEmitter;

public abstract class CaptureTask {
    public RecordConfig config;
    public PcmSource current;
    public Object pauseTarget;
    public final AtomicBoolean paused = new AtomicBoolean();
    public final Semaphore semaphore = new Semaphore(0);
    public Callback callback;

    public abstract Factory factory();

    public abstract boolean isActive();

    public abstract void notifyStarted();

    public abstract void cleanup(PcmSource stream, Encoder encoder);

    public interface Factory {
        /** The encoder and its MediaFormat. */
        Pair<Object, Object> create(RecordConfig config, CaptureTask task);
    }

    public interface Callback {
        StateEmitter getState();

        void onError(Exception e);
    }
}
