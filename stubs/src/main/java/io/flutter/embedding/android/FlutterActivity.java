// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for io.flutter.embedding.android.FlutterActivity,
// the activity that owns a FlutterEngine and feeds its plugins the activity's events.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterShellArgs;

import java.lang.reflect.InvocationTargetException;

/**
 * onCreate creates the engine with getFlutterShellArgs(), attaches this activity to its plugins
 * and calls configureFlutterEngine. onNewIntent, onActivityResult and onRequestPermissionsResult
 * reach the plugins' listeners. onDestroy calls cleanUpFlutterEngine and destroys the engine,
 * which detaches every plugin from the activity and then from the engine.
 */
public class FlutterActivity extends Activity {
    @Nullable
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this, getFlutterShellArgs().toArray());
        flutterEngine.getPlugins().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    /** The engine start-up flags; by default those of the launch Intent. */
    @NonNull
    public FlutterShellArgs getFlutterShellArgs() {
        return FlutterShellArgs.fromIntent(getIntent());
    }

    /** Registers the generated plugin list, when the build has one. */
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (ClassNotFoundException e) {
            // No generated registrant in this build: there is nothing to register.
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("GeneratedPluginRegistrant.registerWith failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("GeneratedPluginRegistrant.registerWith cannot be called", e);
        }
    }

    /** Hook called in onDestroy before the engine is destroyed. */
    public void cleanUpFlutterEngine(@NonNull FlutterEngine flutterEngine) {}

    /** The engine made in onCreate (null before it); it stays readable after onDestroy. */
    @Nullable
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        if (flutterEngine != null) {
            flutterEngine.getPlugins().onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (flutterEngine != null) {
            flutterEngine.getPlugins().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (flutterEngine != null) {
            flutterEngine.getPlugins().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            cleanUpFlutterEngine(flutterEngine);
            flutterEngine.destroy();
        }
    }
}
