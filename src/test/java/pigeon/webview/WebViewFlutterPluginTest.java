package pigeon.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.StandardMessageCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Dart creates a WebViewClient; its visited-history updates reach Dart with instance identifiers. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFlutterPluginTest {
    private static final String HISTORY = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.doUpdateVisitedHistory";
    /** Dart's side of the codec: an instance (type 128) arrives as its identifier. */
    private static final StandardMessageCodec DART = new StandardMessageCodec() {
        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            return type == (byte) 128 ? readValue(buffer) : super.readValueOfType(type, buffer);
        }
    };
    private final FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null);
    private final WebViewFlutterPlugin plugin = new WebViewFlutterPlugin();
    private final List<Object> received = new ArrayList<>();

    @Before
    public void setUp() {
        engine.getPlugins().add(plugin);
        engine.getDartExecutor().setDartHandler(HISTORY, (message, reply) -> {
            received.add(DART.decodeMessage(message));
            reply.reply(StandardMessageCodec.INSTANCE.encodeMessage(Collections.singletonList(null)));
        });
    }

    private List<?> construct(long identifier) {
        Object[] out = {null};
        engine.getDartExecutor().dispatchFromDart("dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_defaultConstructor",
                StandardMessageCodec.INSTANCE.encodeMessage(Collections.singletonList(identifier)),
                r -> out[0] = StandardMessageCodec.INSTANCE.decodeMessage(r));
        return (List<?>) out[0];
    }

    @Test
    public void historyUpdateOfKnownClientReachesDart() {
        assertEquals(Collections.singletonList(null), construct(3));
        // The identifier is taken
        assertEquals("IllegalArgumentException", construct(3).get(0));

        InstanceManager instances = (InstanceManager) plugin.registrar.instanceManager;
        WebViewClientImpl client = new WebViewClientImpl(new PigeonHostApiBase(plugin.registrar) { });
        instances.addDartCreatedInstance(client, 4);
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        client.doUpdateVisitedHistory(view, "https://example.com/b", true);
        shadowOf(Looper.getMainLooper()).idle();
        // The host-created WebView got the first host identifier
        assertEquals(Collections.singletonList(Arrays.asList(4L, 65536L, "https://example.com/b", true)), received);
    }

    @Test
    public void clientUnknownToTheInstanceManagerSendsNothing() {
        WebViewClientImpl stray = new WebViewClientImpl(new PigeonHostApiBase(plugin.registrar) { });
        stray.doUpdateVisitedHistory(new WebView(RuntimeEnvironment.getApplication()), "https://example.com/c", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
    }
}
