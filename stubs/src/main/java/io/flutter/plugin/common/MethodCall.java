// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for io.flutter.plugin.common.MethodCall, one
// decoded call from Dart on a MethodChannel.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/** A method name with its arguments; argument(key) and hasArgument(key) need Map arguments. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(@NonNull String method, @Nullable Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T arguments() {
        return (T) arguments;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T argument(@NonNull String key) {
        Map<?, ?> map = argumentMap();
        return map == null ? null : (T) map.get(key);
    }

    public boolean hasArgument(@NonNull String key) {
        Map<?, ?> map = argumentMap();
        return map != null && map.containsKey(key);
    }

    @Nullable
    private Map<?, ?> argumentMap() {
        if (arguments == null || arguments instanceof Map) {
            return (Map<?, ?>) arguments;
        }
        throw new ClassCastException("arguments of " + method + " are not a Map: " + arguments.getClass());
    }
}
