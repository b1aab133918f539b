// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for
// io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding, an ActivityAware plugin's
// access to the activity and its events.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.PluginRegistry;

/** The attached activity, and listeners fed from its onNewIntent, onActivityResult and permission results. */
public interface ActivityPluginBinding {
    @NonNull
    Activity getActivity();

    void addOnNewIntentListener(@NonNull PluginRegistry.NewIntentListener listener);

    void removeOnNewIntentListener(@NonNull PluginRegistry.NewIntentListener listener);

    void addActivityResultListener(@NonNull PluginRegistry.ActivityResultListener listener);

    void removeActivityResultListener(@NonNull PluginRegistry.ActivityResultListener listener);

    void addRequestPermissionsResultListener(@NonNull PluginRegistry.RequestPermissionsResultListener listener);

    void removeRequestPermissionsResultListener(@NonNull PluginRegistry.RequestPermissionsResultListener listener);
}
