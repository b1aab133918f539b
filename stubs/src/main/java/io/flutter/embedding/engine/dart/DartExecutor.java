// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for io.flutter.embedding.engine.dart.DartExecutor,
// the engine's BinaryMessenger; here Dart is played in process by whatever a test installs.
package io.flutter.embedding.engine.dart;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * In-process messenger between the app and a stand-in Dart side. The app's send goes to the Dart
 * handler set for that channel with setDartHandler, else to the catch-all one, else is answered
 * null at once, as Dart does for a channel nobody listens on. dispatchFromDart plays a message
 * from Dart into the handler the app registered. Delivery is synchronous on the calling thread;
 * each crossing copies the bytes into a fresh little-endian buffer at position 0, and each
 * message can be answered once only (a second reply throws IllegalStateException).
 */
public final class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    @Nullable
    private volatile BinaryMessageHandler dartCatchAll;

    @NonNull
    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(@NonNull String channel, @Nullable ByteBuffer message, @Nullable BinaryReply callback) {
        BinaryMessageHandler handler = dartHandlers.get(channel);
        deliver(handler != null ? handler : dartCatchAll, message, callback);
    }

    @Override
    public void setMessageHandler(@NonNull String channel, @Nullable BinaryMessageHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    /**
     * Test hook: installs the stand-in Dart side that receives what the app sends on channel, or
     * on every channel without its own Dart handler when channel is null. A null handler removes.
     */
    public void setDartHandler(@Nullable String channel, @Nullable BinaryMessageHandler handler) {
        if (channel == null) {
            dartCatchAll = handler;
        } else if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /**
     * Test hook: sends message to the app as Dart would on channel; reply, if any, gets the app's
     * answer, or null when the app has no handler on that channel.
     */
    public void dispatchFromDart(@NonNull String channel, @Nullable ByteBuffer message, @Nullable BinaryReply reply) {
        deliver(platformHandlers.get(channel), message, reply);
    }

    private static void deliver(@Nullable BinaryMessageHandler handler, @Nullable ByteBuffer message,
            @Nullable BinaryReply callback) {
        AtomicBoolean replied = new AtomicBoolean();
        BinaryReply once = answer -> {
            if (replied.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            if (callback != null) {
                callback.reply(copy(answer));
            }
        };
        if (handler == null) {
            once.reply(null);
        } else {
            handler.onMessage(copy(message), once);
        }
    }

    /** Bytes [0, position) as the engine sends them, or the whole buffer when at position 0. */
    @Nullable
    private static ByteBuffer copy(@Nullable ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        ByteBuffer source = buffer.duplicate();
        source.limit(buffer.position() > 0 ? buffer.position() : buffer.limit());
        source.position(0);
        ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining()).order(ByteOrder.LITTLE_ENDIAN);
        copy.put(source);
        copy.flip();
        return copy;
    }
}
