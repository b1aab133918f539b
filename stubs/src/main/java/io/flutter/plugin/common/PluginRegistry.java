// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for io.flutter.plugin.common.PluginRegistry, of
// which only the activity event listener types are used here.
package io.flutter.plugin.common;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Listeners that plugins add through ActivityPluginBinding. Each returns true when it handled the
 * event; every listener is called either way.
 */
public interface PluginRegistry {
    interface NewIntentListener {
        boolean onNewIntent(@NonNull Intent intent);
    }

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }
}
