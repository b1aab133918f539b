// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for io.flutter.plugin.common.BinaryMessenger, the
// byte-level link between platform channels and Dart.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Sends binary messages to Dart and receives them from it. As with the engine, a buffer is sent up
 * to its position (how the codecs leave it); a buffer at position 0 is sent whole.
 */
public interface BinaryMessenger {
    /** Sends message on channel to Dart; callback, if any, gets Dart's reply (null: no handler). */
    void send(@NonNull String channel, @Nullable ByteBuffer message, @Nullable BinaryReply callback);

    /** Registers the handler for messages Dart sends on channel; null removes it. */
    void setMessageHandler(@NonNull String channel, @Nullable BinaryMessageHandler handler);

    /** Receives the reply to a message; a null reply means the receiver had no handler. */
    interface BinaryReply {
        void reply(@Nullable ByteBuffer reply);
    }

    /** Handles one incoming message and answers it exactly once through reply. */
    interface BinaryMessageHandler {
        void onMessage(@Nullable ByteBuffer message, @NonNull BinaryReply reply);
    }
}
