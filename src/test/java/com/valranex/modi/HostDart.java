package com.valranex.modi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Plays Dart against MainActivity's engine: method calls with decoded replies, and event streams. */
public final class HostDart {
    static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;
    static final Object NOT_IMPLEMENTED = "NOT_IMPLEMENTED";

    private HostDart() {}

    static DartExecutor dart(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor();
    }

    /** Calls method and waits (running the main looper) up to 10 s for the reply; an error reply throws FlutterException. */
    static Object call(MainActivity activity, String channel, String method, Object args) {
        AtomicReference<ByteBuffer[]> reply = new AtomicReference<>();
        dart(activity).dispatchFromDart(channel, CODEC.encodeMethodCall(new MethodCall(method, args)),
                b -> reply.set(new ByteBuffer[] {b}));
        waitFor(() -> reply.get() != null);
        ByteBuffer raw = reply.get()[0];
        return raw == null ? NOT_IMPLEMENTED : CODEC.decodeEnvelope(raw);
    }

    /** Starts listening on an event channel; the returned list collects the decoded events. */
    static List<Object> listen(MainActivity activity, String channel) {
        List<Object> events = new CopyOnWriteArrayList<>();
        dart(activity).setDartHandler(channel, (msg, r) -> events.add(msg == null ? "END" : CODEC.decodeEnvelope(msg)));
        call(activity, channel, "listen", null);
        return events;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper (16 ms steps) until done holds, failing after 20 s. */
    public static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(16);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
