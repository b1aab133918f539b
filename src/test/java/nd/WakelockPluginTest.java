package nd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.WindowManager;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MessageCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import unnamed.ToggleMessage;
import unnamed.WakelockApiSetup;
import unnamed.WakelockStatus;

/** The wakelock_plus toggle and isEnabled on their Pigeon channels, with the plugin's codec. */
@RunWith(RobolectricTestRunner.class)
public class WakelockPluginTest {
    private static final String PREFIX = "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.";
    private final MessageCodec<Object> codec = WakelockApiSetup.INSTANCE.getMessageCodec().getValue();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FlutterEngine engine = new FlutterEngine(activity, null);

    private List<?> send(String method, Object message) {
        Object[] out = {null};
        engine.getDartExecutor().dispatchFromDart(PREFIX + method, codec.encodeMessage(message), r -> out[0] = codec.decodeMessage(r));
        return (List<?>) out[0];
    }

    @Test
    public void toggleKeepsTheScreenOn() {
        engine.getPlugins().add(new ActivityHolder());
        engine.getPlugins().attachToActivity(activity);
        assertEquals(Collections.singletonList(null), send("toggle", Collections.singletonList(new ToggleMessage(true))));
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(Collections.singletonList(new WakelockStatus(true)), send("isEnabled", null));
        send("toggle", Collections.singletonList(new ToggleMessage(false)));
        assertEquals(Collections.singletonList(new WakelockStatus(false)), send("isEnabled", null));
    }

    @Test
    public void noActivityIsAnErrorReply() {
        engine.getPlugins().add(new ActivityHolder());
        List<?> reply = send("toggle", Collections.singletonList(new ToggleMessage(true)));
        assertEquals(3, reply.size());
        assertEquals("CompressionCancelledException", reply.get(0));
        assertEquals("CompressionCancelledException", send("isEnabled", null).get(0));
    }
}
