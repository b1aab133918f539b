package io.flutter.plugins.urllauncher;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.helpers.MultiRoleHelper;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import urllaunch.BrowserOptions;
import urllaunch.TabOptions;

/**
 * The url_launcher plugin: UrlLauncherApi.openUrlInBrowser on the launcher (MultiRoleHelper kind 6, the attached
 * activity in tertiary). Message: [url, useCustomTab, [enableJavaScript, enableDomStorage, headers], [showTitle]];
 * reply [launched] or [error class, message, null].
 */
public final class UrlLauncherPlugin implements FlutterPlugin, ActivityAware {
    static final String CHANNEL = "dev.flutter.pigeon.url_launcher_android.UrlLauncherApi.openUrlInBrowser";
    private MultiRoleHelper launcher;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        launcher = new MultiRoleHelper(binding.getApplicationContext());
        new BasicMessageChannel<>(binding.getBinaryMessenger(), CHANNEL, StandardMessageCodec.INSTANCE)
                .setMessageHandler((message, reply) -> {
                    Object out;
                    try {
                        List<?> args = (List<?>) message;
                        List<?> web = (List<?>) args.get(2);
                        List<?> tab = (List<?>) args.get(3);
                        out = Collections.singletonList(launcher.openUrlInBrowser((String) args.get(0), (Boolean) args.get(1),
                                new BrowserOptions((Map<String, String>) web.get(2), (Boolean) web.get(0), (Boolean) web.get(1)),
                                new TabOptions((Boolean) tab.get(0))));
                    } catch (RuntimeException e) {
                        out = Arrays.asList(e.getClass().getSimpleName(), e.getMessage(), null);
                    }
                    reply.reply(out);
                });
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        new BasicMessageChannel<>(binding.getBinaryMessenger(), CHANNEL, StandardMessageCodec.INSTANCE).setMessageHandler(null);
        launcher = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        launcher.tertiary = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        launcher.tertiary = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }
}
