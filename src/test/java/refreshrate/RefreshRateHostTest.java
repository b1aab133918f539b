package refreshrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Display;

import app.display.pigeon.DisplayInfoMessage;
import app.display.pigeon.RefreshRateHostApi;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MessageCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowDisplayManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The refresh-rate Pigeon host API, played from Dart with the API's own codec. */
@RunWith(RobolectricTestRunner.class)
public class RefreshRateHostTest {
    private static final String PREFIX = "dev.flutter.pigeon.refresh_rate.RefreshRateHostApi.";
    private final MessageCodec<Object> codec = RefreshRateHostApi.Companion.getCodec();
    private Activity activity;
    private FlutterEngine engine;
    private Display.Mode m60, m120;

    @Before
    public void setUp() {
        Display.Mode cur = ShadowDisplay.getDefaultDisplay().getMode();
        m60 = ShadowDisplayManager.ModeBuilder.modeBuilder(1).setWidth(cur.getPhysicalWidth())
                .setHeight(cur.getPhysicalHeight()).setRefreshRate(60f).build();
        m120 = ShadowDisplayManager.ModeBuilder.modeBuilder(2).setWidth(cur.getPhysicalWidth())
                .setHeight(cur.getPhysicalHeight()).setRefreshRate(120f).build();
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, m60, m120);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = new FlutterEngine(activity, null);
        engine.getPlugins().add(new RefreshRateHost());
        engine.getPlugins().attachToActivity(activity);
    }

    private List<?> send(String method, Object... args) {
        Object[] out = {null};
        engine.getDartExecutor().dispatchFromDart(PREFIX + method,
                codec.encodeMessage(args.length == 0 ? null : Arrays.asList(args)), r -> out[0] = codec.decodeMessage(r));
        return (List<?>) out[0];
    }

    private int preferredMode() {
        return activity.getWindow().getAttributes().preferredDisplayModeId;
    }

    @Test
    public void displayInfoAndRates() {
        assertEquals(Collections.singletonList(true), send("isSupported"));
        DisplayInfoMessage info = (DisplayInfoMessage) send("getDisplayInfo").get(0);
        assertEquals(Arrays.asList(60.0, 120.0), info.getSupportedRates());
        assertEquals(Boolean.TRUE, info.isVariableRefreshRate());
        assertEquals(Long.valueOf(35), info.getAndroidApiLevel());
        send("preferMax");
        assertEquals(m120.getModeId(), preferredMode());
        send("disable");
        assertEquals(0, preferredMode());
        // 24 fps content: 120 Hz is its lowest whole multiple
        send("matchContent", 24.0);
        assertEquals(m120.getModeId(), preferredMode());
        send("matchContent", 59.0);
        assertEquals(m60.getModeId(), preferredMode());
    }

    @Test
    public void boostEndsAfterItsDuration() {
        send("disable");
        // Dart sends a small int: the codec hands it over as a Long
        send("boost", 500);
        assertEquals(m120.getModeId(), preferredMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, preferredMode());
    }

    @Test
    public void repeatedBoostAndContentMatchKeepTheRightPreference() {
        send("disable");
        send("boost", 500);
        send("boost", 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, preferredMode());
        send("boost", 500);
        send("matchContent", 59.0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(m60.getModeId(), preferredMode());
    }

    @Test
    public void noActivityIsAnErrorReply() {
        engine.getPlugins().detachFromActivity();
        List<?> reply = send("preferMax");
        assertEquals("NO_ACTIVITY", reply.get(0));
        assertTrue(send("setTouchBoost", true).size() == 1);
    }
}
