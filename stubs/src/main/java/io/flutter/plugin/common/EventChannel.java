// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for io.flutter.plugin.common.EventChannel, a stream
// of events to Dart that Dart starts and stops with "listen" and "cancel" method calls.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Dart's "listen" call hands the StreamHandler a new EventSink (cancelling a previous one first);
 * "cancel" ends it. Events go to Dart on the same channel name as success or error envelopes, and
 * endOfStream as a null message. A sink that was cancelled or ended drops what it is given.
 */
public final class EventChannel {
    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(@NonNull BinaryMessenger messenger, @NonNull String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers handler for Dart's listen and cancel calls; null removes it. */
    public void setStreamHandler(@Nullable StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingStreamRequestHandler(handler));
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    private final class IncomingStreamRequestHandler implements BinaryMessenger.BinaryMessageHandler {
        private final StreamHandler handler;
        private final AtomicReference<EventSink> activeSink = new AtomicReference<>();

        IncomingStreamRequestHandler(StreamHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onMessage(@Nullable ByteBuffer message, @NonNull BinaryMessenger.BinaryReply reply) {
            MethodCall call = CODEC.decodeMethodCall(message);
            if (call.method.equals("listen")) {
                onListen(call.arguments, reply);
            } else if (call.method.equals("cancel")) {
                onCancel(call.arguments, reply);
            } else {
                reply.reply(null);
            }
        }

        private void onListen(Object arguments, BinaryMessenger.BinaryReply reply) {
            Sink sink = new Sink();
            EventSink previous = activeSink.getAndSet(sink);
            try {
                if (previous != null) {
                    handler.onCancel(null);
                }
                handler.onListen(arguments, sink);
                reply.reply(CODEC.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
                activeSink.compareAndSet(sink, null);
                reply.reply(CODEC.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        }

        private void onCancel(Object arguments, BinaryMessenger.BinaryReply reply) {
            if (activeSink.getAndSet(null) == null) {
                reply.reply(CODEC.encodeErrorEnvelope("error", "No active stream to cancel", null));
                return;
            }
            try {
                handler.onCancel(arguments);
                reply.reply(CODEC.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
                reply.reply(CODEC.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        }

        private final class Sink implements EventSink {
            private final AtomicBoolean ended = new AtomicBoolean();

            @Override
            public void success(Object event) {
                if (isActive()) {
                    messenger.send(name, CODEC.encodeSuccessEnvelope(event), null);
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                if (isActive()) {
                    messenger.send(name, CODEC.encodeErrorEnvelope(errorCode, errorMessage, errorDetails), null);
                }
            }

            @Override
            public void endOfStream() {
                if (isActive() && !ended.getAndSet(true)) {
                    messenger.send(name, null, null);
                }
            }

            private boolean isActive() {
                return !ended.get() && activeSink.get() == this;
            }
        }
    }
}
