// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for io.flutter.plugin.common.FlutterException, the
// error a decoded error envelope is turned into.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** An error envelope: the message is the exception's message. */
public class FlutterException extends RuntimeException {
    public final String code;
    public final Object details;

    FlutterException(@NonNull String code, @Nullable String message, @Nullable Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
