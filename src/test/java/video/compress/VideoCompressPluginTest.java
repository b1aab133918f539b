package video.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** Image resize and video compress on channel video_compress. */
@RunWith(RobolectricTestRunner.class)
public class VideoCompressPluginTest {
    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;
    private Activity activity;
    private FlutterEngine engine;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = new FlutterEngine(activity, null);
        engine.getPlugins().add(new VideoCompressPlugin());
    }

    /** Calls the channel and waits for the reply that the background job posts to the main thread. */
    private Object call(String method, Map<String, Object> args) throws InterruptedException {
        Object[] out = {"no reply"};
        engine.getDartExecutor().dispatchFromDart("video_compress", CODEC.encodeMethodCall(new MethodCall(method, args)), r -> {
            try {
                out[0] = CODEC.decodeEnvelope(r);
            } catch (FlutterException e) {
                out[0] = e.code;
            }
        });
        for (int i = 0; i < 100 && "no reply".equals(out[0]); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out[0];
    }

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void resizeImageKeepsAspectWithinLimits() throws Exception {
        File src = new File(activity.getCacheDir(), "in.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<?, ?> r = (Map<?, ?>) call("resizeImage", args("path", src.getPath(), "maxWidth", 100, "maxHeight", 100, "format", 1));
        assertEquals(100, r.get("width"));
        assertEquals(50, r.get("height"));
        String path = (String) r.get("path");
        assertTrue(path.endsWith(".png"));
        assertEquals(100, BitmapFactory.decodeFile(path).getWidth());
    }

    @Test
    public void unreadableInputsAreErrors() throws Exception {
        File src = new File(activity.getCacheDir(), "in.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the output's parent is a file, so writing fails
        assertEquals("RESIZE_FAILED", call("resizeImage", args("path", src.getPath(), "outputPath", src.getPath() + "/out.jpg")));
        File missing = new File(activity.getCacheDir(), "missing");
        assertEquals("COMPRESS_FAILED", call("compressVideo", args("path", missing.getPath(), "taskId", "t1")));
        assertEquals(false, call("cancelCompression", args("taskId", "unknown")));
        assertEquals("BAD_ARGUMENT", call("compressVideo", args()));
    }
}
