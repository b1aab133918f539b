package app.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

/** Plays the Dart side of the app's method channels over a FlutterEngine, as the registrant would set it up. */
public final class DartSide {
    public static final Object NO_REPLY = new Object();
    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;
    public final FlutterEngine engine;
    /** Calls the app made to Dart, in order. */
    public final List<MethodCall> fromApp = new ArrayList<>();
    /** What Dart answers the app's invokeMethod with (NO_REPLY: never answers). */
    public Object answer;

    public DartSide(Activity activity, boolean attach, String listenOn, FlutterPlugin... plugins) {
        engine = new FlutterEngine(activity, null);
        for (FlutterPlugin p : plugins) engine.getPlugins().add(p);
        if (attach) engine.getPlugins().attachToActivity(activity);
        engine.getDartExecutor().setDartHandler(listenOn, (msg, reply) -> {
            fromApp.add(CODEC.decodeMethodCall(msg));
            if (answer != NO_REPLY) reply.reply(CODEC.encodeSuccessEnvelope(answer));
        });
    }

    /** Sends a call from Dart; the reply arrives in the returned holder. */
    public Reply call(String channel, String method, Object args) {
        Reply r = new Reply();
        engine.getDartExecutor().dispatchFromDart(channel, CODEC.encodeMethodCall(new MethodCall(method, args)),
                b -> { r.raw = b; r.done = true; });
        return r;
    }

    /** Runs the main looper, including tasks delayed up to ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    public static final class Reply {
        public boolean done;
        ByteBuffer raw;

        /** The success value; an error reply throws FlutterException. */
        public Object value() {
            idle(0);
            if (!done) throw new AssertionError("no reply yet");
            if (raw == null) return "NOT_IMPLEMENTED";
            return CODEC.decodeEnvelope(raw);
        }
    }
}
