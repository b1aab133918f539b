// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for io.flutter.embedding.engine.plugins.PluginRegistry
// together with the engine's activity control surface (FlutterEngineConnectionRegistry).
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.common.PluginRegistry.NewIntentListener;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The engine's plugins, one per class, in the order added. An added plugin is attached to the
 * engine and, if it is ActivityAware and an activity is attached, to the activity. The activity
 * methods are what FlutterActivity calls to attach itself and forward its events.
 */
public final class PluginRegistry {
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    @Nullable
    private Binding activityBinding;

    public PluginRegistry(@NonNull Context applicationContext, @NonNull BinaryMessenger binaryMessenger) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(applicationContext, binaryMessenger);
    }

    /** Adds and attaches plugin; a second plugin of an already added class is ignored. */
    public void add(@NonNull FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware && activityBinding != null) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public boolean has(@NonNull Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    @Nullable
    public FlutterPlugin get(@NonNull Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }

    /** Detaches from the activity if attached, then detaches every plugin from the engine. */
    public void removeAll() {
        detachFromActivity();
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
    }

    /** Attaches activity (detaching a previous one) and every ActivityAware plugin to it. */
    public void attachToActivity(@NonNull Activity activity) {
        detachFromActivity();
        activityBinding = new Binding(activity);
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public void detachFromActivity() {
        if (activityBinding == null) {
            return;
        }
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activityBinding = null;
    }

    /** Calls every new-intent listener; true if any handled the intent. */
    public boolean onNewIntent(@NonNull Intent intent) {
        boolean handled = false;
        if (activityBinding != null) {
            for (NewIntentListener listener : activityBinding.newIntentListeners) {
                handled |= listener.onNewIntent(intent);
            }
        }
        return handled;
    }

    /** Calls every activity-result listener; true if any handled the result. */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        boolean handled = false;
        if (activityBinding != null) {
            for (ActivityResultListener listener : activityBinding.activityResultListeners) {
                handled |= listener.onActivityResult(requestCode, resultCode, data);
            }
        }
        return handled;
    }

    /** Calls every permission-result listener; true if any handled the result. */
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        boolean handled = false;
        if (activityBinding != null) {
            for (RequestPermissionsResultListener listener : activityBinding.permissionsResultListeners) {
                handled |= listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        return handled;
    }

    /** Listener sets tolerate a listener removing itself while being called. */
    private static final class Binding implements ActivityPluginBinding {
        private final Activity activity;
        private final Set<NewIntentListener> newIntentListeners = new CopyOnWriteArraySet<>();
        private final Set<ActivityResultListener> activityResultListeners = new CopyOnWriteArraySet<>();
        private final Set<RequestPermissionsResultListener> permissionsResultListeners = new CopyOnWriteArraySet<>();

        Binding(Activity activity) {
            this.activity = activity;
        }

        @NonNull
        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addOnNewIntentListener(@NonNull NewIntentListener listener) {
            newIntentListeners.add(listener);
        }

        @Override
        public void removeOnNewIntentListener(@NonNull NewIntentListener listener) {
            newIntentListeners.remove(listener);
        }

        @Override
        public void addActivityResultListener(@NonNull ActivityResultListener listener) {
            activityResultListeners.add(listener);
        }

        @Override
        public void removeActivityResultListener(@NonNull ActivityResultListener listener) {
            activityResultListeners.remove(listener);
        }

        @Override
        public void addRequestPermissionsResultListener(@NonNull RequestPermissionsResultListener listener) {
            permissionsResultListeners.add(listener);
        }

        @Override
        public void removeRequestPermissionsResultListener(@NonNull RequestPermissionsResultListener listener) {
            permissionsResultListeners.remove(listener);
        }
    }
}
