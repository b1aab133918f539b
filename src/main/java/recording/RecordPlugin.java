/*
 * The record plugin: recorders by recorderId on com.llfbandit.record/messages, each with a state stream
 * (events/<id>) and a PCM byte stream (eventsRecord/<id>).
 */
package recording;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import app.util.CommonUtils2;
import com.ixtelor.gvoice_flutter.ChannelLambda;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import ka.PluginSession;

public final class RecordPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    static final String CHANNEL = "com.llfbandit.record/messages";
    private final Map<String, PluginSession> sessions = new HashMap<>();
    private Context context;
    private BinaryMessenger messenger;
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        messenger = binding.getBinaryMessenger();
        channel = new MethodChannel(messenger, CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        for (String id : sessions.keySet().toArray(new String[0])) dispose(id);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String id = call.argument("recorderId");
        if (call.method.equals("create")) {
            PluginSession s = new PluginSession();
            s.recorder = new AudioRecorder(s.state, s.bytes);
            s.interceptRule = s.recorder::start;
            new EventChannel(messenger, "com.llfbandit.record/events/" + id).setStreamHandler(sink(v -> s.state.sink = v));
            new EventChannel(messenger, "com.llfbandit.record/eventsRecord/" + id).setStreamHandler(sink(v -> s.bytes.sink = v));
            sessions.put(id, s);
            result.success(null);
            return;
        }
        PluginSession s = sessions.get(id);
        if (s == null) {
            result.error("record", "Recorder has not yet been created or has already been disposed.", null);
            return;
        }
        try {
            switch (call.method) {
                case "start":
                case "startStream":
                    s.recorder.stream = call.method.equals("startStream");
                    new ChannelLambda(s, CommonUtils2.INSTANCE.parseRecordArgs(call, context), result, 1).invoke(null);
                    break;
                case "stop":
                    result.success(s.recorder.stop());
                    break;
                case "pause":
                    s.recorder.pause();
                    result.success(null);
                    break;
                case "resume":
                    s.recorder.resume();
                    result.success(null);
                    break;
                case "isPaused":
                    result.success(s.recorder.paused.get());
                    break;
                case "isRecording":
                    result.success(s.recorder.isActive());
                    break;
                case "hasPermission":
                    result.success(context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
                    break;
                case "dispose":
                    dispose(id);
                    result.success(null);
                    break;
                default:
                    result.notImplemented();
            }
        } catch (RuntimeException e) {
            result.error("record", e.getMessage(), null);
        }
    }

    private void dispose(String id) {
        sessions.remove(id).recorder.stop();
        new EventChannel(messenger, "com.llfbandit.record/events/" + id).setStreamHandler(null);
        new EventChannel(messenger, "com.llfbandit.record/eventsRecord/" + id).setStreamHandler(null);
    }

    private static EventChannel.StreamHandler sink(java.util.function.Consumer<EventChannel.EventSink> set) {
        return new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                set.accept(events);
            }

            @Override
            public void onCancel(Object arguments) {
                set.accept(null);
            }
        };
    }
}
