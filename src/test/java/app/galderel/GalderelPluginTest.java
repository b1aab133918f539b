package app.galderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.messages.InitConfig;
import app.messages.InitConfigCodec;
import app.messages.Response;
import app.messages.ResponseCodec;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.StandardMessageCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** The GalderelHostApi channels: set-up order, lookups before configure, a failed load, argument errors. */
@RunWith(RobolectricTestRunner.class)
public class GalderelPluginTest {
    private final FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null);

    private Map<?, ?> send(String method, StandardMessageCodec codec, Object... args) {
        Object[] out = {null};
        engine.getDartExecutor().dispatchFromDart("dev.flutter.pigeon.GalderelHostApi." + method,
                codec.encodeMessage(Arrays.asList(args)), r -> out[0] = codec.decodeMessage(r));
        for (int i = 0; i < 100 && out[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return (Map<?, ?>) out[0];
    }

    @Test
    public void configureNeedsInitializeAndAServerThenLoadsFail() {
        engine.getPlugins().add(new GalderelPlugin());
        ResponseCodec codec = ResponseCodec.INSTANCE;
        assertTrue(send("configure", codec, "app", "key", "test").containsKey("error"));
        // No GaldeRel yet: lookups answer a null result
        assertEquals(Collections.singletonMap("result", null), send("get", codec, "res1"));
        // ...and loads answer an error instead of never replying
        assertTrue(send("load", codec, "res1").containsKey("error"));
        assertTrue(send("loadLatest", codec, "res1").containsKey("error"));
        assertTrue(send("loadLatestWithOption", codec, "res1", true).containsKey("error"));

        InitConfig config = new InitConfig();
        config.deviceId = "dev1";
        config.appVersion = "1.0";
        assertEquals(Collections.singletonMap("result", null), send("initialize", InitConfigCodec.INSTANCE, config));
        // Without customServerUrl there is no server to configure against
        assertTrue(send("configure", codec, "app", "key", "test").containsKey("error"));
        config.customServerUrl = "http://127.0.0.1:1";
        send("initialize", InitConfigCodec.INSTANCE, config);
        assertEquals(Collections.singletonMap("result", null), send("configure", codec, "app", "key", "test"));

        // Nothing is stored locally and the server is unreachable: the load answers a failed Response
        Response loaded = (Response) send("load", codec, "res1").get("result");
        assertEquals(false, loaded.isSuccess);
        assertNotNull(loaded.error.code);

        // reportBusinessEvent needs five arguments
        assertTrue(send("reportBusinessEvent", codec, "evt", 12).containsKey("error"));
    }
}
