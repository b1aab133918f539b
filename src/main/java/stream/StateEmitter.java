/*
 * Streams recorder states and errors to Dart while a sink is attached; emit posts a state.
 */
package stream;

import android.os.Handler;
import android.os.Looper;

import app.rtsp.dispatch.DispatchTask;
import io.flutter.plugin.common.EventChannel;
import recorder.RecordState;

public final class StateEmitter {
    public EventChannel.EventSink sink;

    public void emit(RecordState state) {
        new Handler(Looper.getMainLooper()).post(new DispatchTask(11, this, state));
    }
}
