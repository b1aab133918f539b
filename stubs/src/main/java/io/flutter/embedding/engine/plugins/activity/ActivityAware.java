// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for
// io.flutter.embedding.engine.plugins.activity.ActivityAware, the activity-attachment contract.
package io.flutter.embedding.engine.plugins.activity;

import androidx.annotation.NonNull;

/** A plugin told when the engine's activity attaches and detaches. */
public interface ActivityAware {
    void onAttachedToActivity(@NonNull ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
