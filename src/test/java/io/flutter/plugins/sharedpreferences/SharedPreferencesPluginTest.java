package io.flutter.plugins.sharedpreferences;

import static org.junit.Assert.assertEquals;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.StandardMessageCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The shared_preferences backend on its SharedPreferencesAsyncApi channels. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesPluginTest {
    private final FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null);
    private final List<Object> options = Arrays.asList("app_prefs", false);

    private List<?> send(String method, Object... args) {
        Object[] out = {null};
        List<Object> message = new java.util.ArrayList<>(Arrays.asList(args));
        message.add(options);
        engine.getDartExecutor().dispatchFromDart(
                "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi." + method + ".shared_preferences",
                StandardMessageCodec.INSTANCE.encodeMessage(message), r -> out[0] = StandardMessageCodec.INSTANCE.decodeMessage(r));
        return (List<?>) out[0];
    }

    @Test
    public void storesReadsAndReportsTypeErrors() {
        engine.getPlugins().add(new SharedPreferencesPlugin());
        send("setString", "name", "modi");
        send("setBool", "flag", true);
        assertEquals(Collections.singletonList("modi"), send("getString", "name"));
        assertEquals("modi", ((Map<?, ?>) send("getAll", Arrays.asList("name", "flag")).get(0)).get("name"));
        // A key holding a String read as a bool: the error list [class, message, details]
        List<?> error = send("getBool", "name");
        assertEquals(3, error.size());
        assertEquals("ClassCastException", error.get(0));
        send("clear", Collections.singletonList("name"));
        assertEquals(Collections.singletonList(null), send("getString", "name"));
    }
}
