/*
 * Binds a PreferencesAsyncApi to its Pigeon channels,
 * dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi.<method>.<suffix>. Each
 * message is the argument list with the options last, given as [fileName, useDataStore]; the reply is
 * [result] or [error class, message, details].
 */
package prefs;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

public final class PreferencesApiSetup {
    private static final List<String> METHODS = Arrays.asList("setBool", "setString", "setInt", "setDouble",
            "setEncodedStringList", "setDeprecatedStringList", "getString", "getBool", "getDouble", "getInt",
            "getPlatformEncodedStringList", "getStringList", "clear", "getAll", "getKeys");

    private PreferencesApiSetup() {
    }

    public static void setUp(BinaryMessenger messenger, PreferencesAsyncApi api, String suffix) {
        String tail = suffix.isEmpty() ? "" : "." + suffix;
        for (String method : METHODS) {
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(messenger,
                    "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi." + method + tail,
                    StandardMessageCodec.INSTANCE);
            channel.setMessageHandler(api == null ? null : (message, reply) -> {
                ArrayList<Object> out = new ArrayList<>();
                try {
                    out.add(call(api, method, (List<?>) message));
                } catch (Throwable t) {
                    Log.d("PreferencesApiSetup", "call " + method + " failed", t);
                    out.add(t.getClass().getSimpleName());
                    out.add(t.toString());
                    out.add("Cause: " + t.getCause() + ", Stacktrace: " + Log.getStackTraceString(t));
                }
                reply.reply(out);
            });
        }
    }

    @SuppressWarnings("unchecked")
    private static Object call(PreferencesAsyncApi api, String method, List<?> args) throws Exception {
        PreferencesOptions options = PreferencesOptions.fromList((List<?>) args.get(args.size() - 1));
        Object a0 = args.get(0);
        String key = a0 instanceof String ? (String) a0 : null;
        switch (method) {
            case "setBool":
                api.setBool(key, (Boolean) args.get(1), options);
                return null;
            case "setString":
                api.setString(key, (String) args.get(1), options);
                return null;
            case "setInt":
                api.setLong(key, ((Number) args.get(1)).longValue(), options);
                return null;
            case "setDouble":
                api.setDouble(key, (Double) args.get(1), options);
                return null;
            case "setEncodedStringList":
                api.setJsonEncodedString(key, (String) args.get(1), options);
                return null;
            case "setDeprecatedStringList":
                api.setEncodedStringList(key, (List<?>) args.get(1), options);
                return null;
            case "getString":
                return api.getString(key, options);
            case "getBool":
                return api.getBool(key, options);
            case "getDouble":
                return api.getDouble(key, options);
            case "getInt":
                return api.getLong(key, options);
            case "getPlatformEncodedStringList":
                return api.getEncodedStringList(key, options);
            case "getStringList": {
                StringListResult result = api.getStringListResult(key, options);
                return result == null ? null : Arrays.asList(result.jsonEncodedValue, result.type.ordinal());
            }
            case "clear":
                api.clear((List<String>) a0, options);
                return null;
            case "getAll":
                return api.getAll((List<String>) a0, options);
            default:
                return api.getKeys((List<String>) a0, options);
        }
    }
}
