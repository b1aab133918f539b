/*
 * One recorder of the record plugin: its state and byte streams to Dart, the capture in progress, and the rule
 * that starts a capture for a config (ChannelLambda applies it, then answers the start call).
 */
package ka;

import java.util.function.Consumer;

import recording.AudioRecorder;
import recording.RecordConfig;
import stream.BytesEmitter;
import stream.StateEmitter;

public final class PluginSession {
    public final StateEmitter state = new StateEmitter();
    public final BytesEmitter bytes = new BytesEmitter();
    public AudioRecorder recorder;
    public Consumer<RecordConfig> interceptRule;
}
