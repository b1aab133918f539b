/*
 * The flutter_secure_storage plugin: write/read/delete/deleteAll of values kept encrypted in preferences, under an
 * AES key wrapped by the keystore RSA pair of MultiRoleHelper kind 16 (alias from options.keySuffix).
 */
package securestorage;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import app.helpers.MultiRoleHelper;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class FlutterSecureStoragePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    static final String CHANNEL = "plugins.it_nomads.com/flutter_secure_storage";
    private MethodChannel channel;
    private SecureStorage storage;
    private MultiRoleHelper keys;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        Context context = binding.getApplicationContext();
        storage = new SecureStorage(context, null);
        storage.preferences = context.getSharedPreferences("FlutterSecureStorage", Context.MODE_PRIVATE);
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        try {
            if (storage.storageCipher == null) {
                Map<?, ?> options = call.argument("options");
                Object suffix = options == null ? null : options.get("keySuffix");
                keys = new MultiRoleHelper(storage.context, new StorageConfig(suffix == null ? "" : suffix.toString()));
                storage.storageCipher = new WrappedKeyCipher(keys,
                        storage.context.getSharedPreferences("FlutterSecureKeyStorage", Context.MODE_PRIVATE));
            }
            String key = call.argument("key");
            switch (call.method) {
                case "write":
                    SecureStorage.writeAll(Collections.singletonMap(key, call.argument("value")), storage.preferences,
                            storage.storageCipher);
                    result.success(null);
                    break;
                case "read":
                    String sealed = storage.preferences.getString(key, null);
                    result.success(sealed == null ? null : new String(
                            storage.storageCipher.decrypt(Base64.decode(sealed, Base64.NO_WRAP)), StandardCharsets.UTF_8));
                    break;
                case "delete":
                    storage.preferences.edit().remove(key).commit();
                    result.success(null);
                    break;
                case "deleteAll":
                    storage.preferences.edit().clear().commit();
                    storage.context.getSharedPreferences("FlutterSecureKeyStorage", Context.MODE_PRIVATE).edit().clear().commit();
                    keys.deleteKey();
                    storage.storageCipher = null;
                    result.success(null);
                    break;
                default:
                    result.notImplemented();
            }
        } catch (Exception e) {
            result.error("Exception encountered", call.method, e.toString());
        }
    }
}
