package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.gallery.MediaEntity;
import app.handler.ResultHandler;
import app.util2.CoreUtils;
import io.flutter.plugin.common.MethodChannel;

/** A Glide thumbnail (CoreUtils.compressThumbnail → ResultHandler.reply). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailTest {
    final List<Object> replies = new ArrayList<>();

    Object thumbnail(Uri uri) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResultHandler handler = new ResultHandler(new MethodChannel.Result() {
            @Override public void success(Object result) { replies.add(result); }
            @Override public void error(String code, String message, Object details) { replies.add(code + ": " + message); }
            @Override public void notImplemented() { }
        });
        // compressThumbnail blocks on the Glide future, so it runs off the main thread, as the plugin runs it
        Thread worker = new Thread(() -> CoreUtils.compressThumbnail(context, new MediaEntity(uri, 1L), 40, 20,
            Bitmap.CompressFormat.PNG, 90, 0L, handler));
        worker.start();
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        worker.join(1000);
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    @Test
    public void imageFileGivesScaledPng() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Object reply = thumbnail(Uri.fromFile(file));
        assertTrue(String.valueOf(reply), reply instanceof byte[]);
        byte[] png = (byte[]) reply;
        Bitmap thumb = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(thumb.getWidth() <= 80 && thumb.getHeight() <= 40 && thumb.getWidth() >= 40);
        assertEquals(Color.RED, thumb.getPixel(1, 1));
    }

    @Test
    public void missingFileIsAnError() throws Exception {
        Object reply = thumbnail(Uri.fromFile(new File("/nonexistent/none.png")));
        assertTrue(String.valueOf(reply), String.valueOf(reply).startsWith("Thumbnail request error: "));
    }
}
