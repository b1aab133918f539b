// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for io.flutter.embedding.engine.FlutterEngine: it
// runs no Dart, but owns the in-process messenger and the plugins attached to it.
package io.flutter.embedding.engine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Holds the DartExecutor (the messenger), the plugin registry and the shell args it started with. */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;
    private final List<String> shellArgs;

    public FlutterEngine(@NonNull Context context, @Nullable String[] dartVmArgs) {
        shellArgs = dartVmArgs == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(Arrays.asList(dartVmArgs.clone()));
        plugins = new PluginRegistry(context.getApplicationContext(), dartExecutor);
    }

    @NonNull
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    @NonNull
    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Test hook: the shell args the engine was created with, in order. */
    @NonNull
    public List<String> getShellArgs() {
        return shellArgs;
    }

    /** Detaches every plugin from the activity, if attached, then from the engine. */
    public void destroy() {
        plugins.removeAll();
    }
}
