package io.flutter.plugins.sharedpreferences;

import androidx.annotation.NonNull;

import app.helpers.MultiRoleHelper;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import listcodec.ListEncoder;
import prefs.PreferencesApiSetup;

/** The shared_preferences plugin: its backend (MultiRoleHelper kind 4) sets up the SharedPreferencesAsyncApi channels. */
public final class SharedPreferencesPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        new MultiRoleHelper(binding.getBinaryMessenger(), binding.getApplicationContext(), new ListEncoder());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        PreferencesApiSetup.setUp(binding.getBinaryMessenger(), null, "shared_preferences");
    }
}
