package recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Record to a wav file with its state stream, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class RecordPluginTest {
    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;
    private final FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null);
    /** What the state stream of recorder r1 sent: values, or "error:code:message". */
    private final List<Object> states = new ArrayList<>();

    @Before
    public void setUp() {
        engine.getPlugins().add(new RecordPlugin());
        call("create", args());
        engine.getDartExecutor().setDartHandler("com.llfbandit.record/events/r1", (message, reply) -> {
            try {
                states.add(CODEC.decodeEnvelope(message));
            } catch (FlutterException e) {
                states.add("error:" + e.code + ":" + e.getMessage());
            }
        });
        engine.getDartExecutor().dispatchFromDart("com.llfbandit.record/events/r1",
                CODEC.encodeMethodCall(new MethodCall("listen", null)), r -> { });
    }

    private Object call(String method, Map<String, Object> args) {
        Object[] out = {"no reply"};
        engine.getDartExecutor().dispatchFromDart("com.llfbandit.record/messages", CODEC.encodeMethodCall(new MethodCall(method, args)), r -> {
            try {
                out[0] = CODEC.decodeEnvelope(r);
            } catch (FlutterException e) {
                out[0] = e.code;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        m.put("recorderId", "r1");
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void recordsWavFileAndReportsStates() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "r.wav");
        assertEquals(null, call("start", args("path", out.getPath(), "encoder", "wav", "sampleRate", 16000, "numChannels", 1)));
        assertEquals(true, call("isRecording", args()));
        call("pause", args());
        assertEquals(true, call("isPaused", args()));
        call("resume", args());
        assertEquals(out.getPath(), call("stop", args()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, states.get(0));
        assertEquals(2, states.get(states.size() - 1));

        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(header.array(), 0, 4, "US-ASCII"));
        assertEquals(header.capacity() - 8, header.getInt(4));
        assertEquals(16000, header.getInt(24));
        assertEquals(header.capacity() - 44, header.getInt(40));
    }

    @Test
    public void unsupportedEncoderAndUnknownRecorderAreErrors() {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "r.m4a");
        assertEquals(null, call("start", args("path", out.getPath(), "encoder", "opus")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(states.contains("error:-1:Unsupported encoder: opus"));
        assertEquals(false, call("isRecording", args()));

        Map<String, Object> other = args();
        other.put("recorderId", "nope");
        assertEquals("record", call("stop", other));
    }
}
