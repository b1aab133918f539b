package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import io.flutter.embedding.engine.FlutterEngine;

/** Adds the app's Flutter plugins to the engine; FlutterActivity.configureFlutterEngine finds it by reflection. */
@Keep
public final class GeneratedPluginRegistrant {
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new app.msdk.MsdkLoginPlugin());
        flutterEngine.getPlugins().add(new app.payment.CentauriPaymentPlugin());
        flutterEngine.getPlugins().add(new app.pridevia.TpnsPlugin());
        flutterEngine.getPlugins().add(new com.ixtelor.gvoice_flutter.GvoiceFlutterPlugin());
        flutterEngine.getPlugins().add(new refreshrate.RefreshRateHost());
        flutterEngine.getPlugins().add(new video.compress.VideoCompressPlugin());
        flutterEngine.getPlugins().add(new nd.ActivityHolder());
        flutterEngine.getPlugins().add(new io.flutter.plugins.sharedpreferences.SharedPreferencesPlugin());
        flutterEngine.getPlugins().add(new io.flutter.plugins.urllauncher.UrlLauncherPlugin());
        flutterEngine.getPlugins().add(new securestorage.FlutterSecureStoragePlugin());
        flutterEngine.getPlugins().add(new recording.RecordPlugin());
        flutterEngine.getPlugins().add(new pigeon.webview.WebViewFlutterPlugin());
        flutterEngine.getPlugins().add(new app.galderel.GalderelPlugin());
    }
}
