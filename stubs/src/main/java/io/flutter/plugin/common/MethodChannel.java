// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for io.flutter.plugin.common.MethodChannel, named
// method calls between the app and Dart over a BinaryMessenger, in StandardMethodCodec's format.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Calls from Dart reach the MethodCallHandler; invokeMethod calls Dart. */
public class MethodChannel {
    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(@NonNull BinaryMessenger messenger, @NonNull String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(@NonNull String method, @Nullable Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** A null reply from Dart (no handler there) answers callback.notImplemented(). */
    public void invokeMethod(@NonNull String method, @Nullable Object arguments, @Nullable Result callback) {
        messenger.send(name, CODEC.encodeMethodCall(new MethodCall(method, arguments)),
                callback == null ? null : reply -> {
                    if (reply == null) {
                        callback.notImplemented();
                        return;
                    }
                    Object result;
                    try {
                        result = CODEC.decodeEnvelope(reply);
                    } catch (FlutterException e) {
                        callback.error(e.code, e.getMessage(), e.details);
                        return;
                    }
                    callback.success(result);
                });
    }

    /**
     * Registers handler for calls from Dart; null removes it. A RuntimeException thrown by the
     * handler answers an error envelope with code "error" and the stack trace as details.
     */
    public void setMethodCallHandler(@Nullable MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = CODEC.decodeMethodCall(message);
            try {
                handler.onMethodCall(call, new Result() {
                    @Override
                    public void success(@Nullable Object result) {
                        reply.reply(CODEC.encodeSuccessEnvelope(result));
                    }

                    @Override
                    public void error(@NonNull String errorCode, @Nullable String errorMessage,
                            @Nullable Object errorDetails) {
                        reply.reply(CODEC.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                reply.reply(CODEC.encodeErrorEnvelope("error", e.getMessage(), e));
            }
        });
    }

    /** The answer to one method call; exactly one method is called, once. */
    public interface Result {
        void success(@Nullable Object result);

        void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(@NonNull MethodCall call, @NonNull Result result);
    }
}
