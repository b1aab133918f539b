package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import io.flutter.embedding.engine.FlutterEngine;

/** Adds the app's Flutter plugins to the engine; FlutterActivity.configureFlutterEngine finds it by reflection. */
@Keep
public final class GeneratedPluginRegistrant {
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new app.payment.CentauriPaymentPlugin());
        flutterEngine.getPlugins().add(new com.ixtelor.gvoice_flutter.GvoiceFlutterPlugin());
        flutterEngine.getPlugins().add(new refreshrate.RefreshRateHost());
        flutterEngine.getPlugins().add(new video.compress.VideoCompressPlugin());
    }
}
