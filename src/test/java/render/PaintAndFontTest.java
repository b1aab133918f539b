package render;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.Native.ShadowPxEmbedNative;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxViewContainer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Drawing from paint buffers, the font and image service, font loading. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPxEmbedNative.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintAndFontTest {
    Activity activity;
    PxViewContainer container;
    int viewId;

    @Before
    public void setUp() {
        ShadowPxEmbedNative.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PxEmbedMgr.StartUp(activity, 20, "key");
        container = new PxViewContainer(activity);
        container.InitPxView(true, false);
        activity.setContentView(container);
        viewId = container.GetPxViewId();
    }

    @After
    public void tearDown() {
        PxEmbedMgr.ShutDown();
    }

    /** Little-endian command writer; colors go in as ARGB ints. */
    static final class Cmds {
        final ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        int start;
        Cmds op(int tag) { b.put((byte) tag); start = b.position(); b.putInt(0); return this; }
        Cmds end() { b.putInt(start, b.position() - start - 4); return this; }
        Cmds identity() { return f(1, 0, 0, 1, 0, 0); }
        Cmds f(float... v) { for (float x : v) b.putFloat(x); return this; }
        Cmds i(int... v) { for (int x : v) b.putInt(x); return this; }
        byte[] frame(int viewId) {
            ByteBuffer out = ByteBuffer.allocate(12 + b.position()).order(ByteOrder.LITTLE_ENDIAN);
            out.put(new byte[]{86, 52, 18, -2}).putInt(viewId).putInt(b.position()).put(b.array(), 0, b.position());
            return out.array();
        }
    }

    @Test
    public void paintBufferIsDecodedAndDrawnOnTheCanvasView() {
        int image = PxEmbedNative.CallJavaViewResCreateImage(viewId, "img");
        assertEquals(10, PxEmbedNative.CallJavaViewResGetImageSize(viewId, image, 0));
        byte[] rgba = new byte[2 * 2 * 4];
        for (int p = 0; p < 4; p++) { rgba[p * 4] = (byte) 255; rgba[p * 4 + 2] = (byte) 255; rgba[p * 4 + 3] = (byte) 255; }
        assertTrue(PxEmbedNative.CallJavaViewResUpdateImageByRawData(viewId, image, 2, 2, 32, 0, rgba));
        assertEquals(2, PxEmbedNative.CallJavaViewResGetImageSize(viewId, image, 1));

        Cmds c = new Cmds();
        c.op(7).identity().f(0, 0, 10, 10).i(Color.RED).f(0, 0, 0, 0, 0, 0, 0, 0).end();
        c.op(9).i(1).end();                                   // unknown op: skipped by its length
        c.op(2).identity().f(0, 0, 60, 40).end();              // clip push
        c.op(5).identity().f(20, 0, 10, 10).i(Color.GREEN).i(0, 0, 0, 0).i(0, 0, 0, 0).f(0, 0, 0, 0, 0, 0, 0, 0).i(1).end();
        c.op(8).identity().i(2, 0).i(Color.BLUE).f(0, 15, 40, 15).end();
        c.op(6).i(image).identity().f(40, 0, 10, 10).f(0, 0, 2, 2).i(Color.BLACK).f(0, 0, 0, 0, 0, 0, 0, 0).i(0, 0, 0, 0);
        c.b.put(new byte[]{0, 0, 0, 0, 3});                    // flags, two skipped bytes, fit mode 3 (stretch)
        c.end();
        byte[] text = "Hi".getBytes(StandardCharsets.UTF_8);
        c.op(4).identity().f(0, 20, 60, 20).i(Color.BLACK).f(14).i(400, 1, text.length);
        c.b.put(text);
        c.end();
        c.op(3).end();                                         // clip pop
        byte[] frame = c.frame(viewId);
        byte[] withTrailer = new byte[frame.length + 12];      // a bad header after the frame ends parsing
        System.arraycopy(frame, 0, withTrailer, 0, frame.length);
        PxEmbedNative.CallJavaMgrViewPaintData(withTrailer, withTrailer.length);

        View canvasView = container.getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        canvasView.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(5, 5));
        assertEquals(Color.GREEN, bitmap.getPixel(25, 5));
        assertEquals(Color.BLUE, bitmap.getPixel(10, 15));
        assertEquals(Color.MAGENTA, bitmap.getPixel(45, 5));
        boolean textDrawn = false;
        for (int x = 0; x < 20; x++) for (int y = 20; y < 40; y++) textDrawn |= Color.alpha(bitmap.getPixel(x, y)) > 0;
        assertTrue(textDrawn);

        // A new frame replaces the old ops; a frame for an unknown view changes nothing.
        PxEmbedNative.CallJavaMgrViewPaintData(new Cmds().op(3).end().frame(viewId + 50), 17);
        Bitmap again = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        canvasView.draw(new Canvas(again));
        assertEquals(Color.RED, again.getPixel(5, 5));
        byte[] empty = new Cmds().op(7).identity().f(0, 0, 0, 0).i(0).f(0, 0, 0, 0, 0, 0, 0, 0).end().frame(viewId);
        PxEmbedNative.CallJavaMgrViewPaintData(empty, empty.length);
        Bitmap cleared = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        canvasView.draw(new Canvas(cleared));
        assertEquals(0, cleared.getPixel(5, 5));
    }

    @Test
    public void reusedImageOpWithAMissingImageDrawsNothing() {
        int image = PxEmbedNative.CallJavaViewResCreateImage(viewId, "img");
        byte[] rgba = new byte[2 * 2 * 4];
        for (int p = 0; p < 4; p++) { rgba[p * 4] = (byte) 255; rgba[p * 4 + 2] = (byte) 255; rgba[p * 4 + 3] = (byte) 255; }
        assertTrue(PxEmbedNative.CallJavaViewResUpdateImageByRawData(viewId, image, 2, 2, 32, 0, rgba));
        View canvasView = container.getChildAt(0);
        for (int id : new int[]{image, image + 99}) {
            Cmds c = new Cmds();
            c.op(6).i(id).identity().f(0, 0, 10, 10).f(0, 0, 2, 2).i(Color.BLACK).f(0, 0, 0, 0, 0, 0, 0, 0).i(0, 0, 0, 0);
            c.b.put(new byte[]{0, 0, 0, 0, 3});
            c.end();
            byte[] frame = c.frame(viewId);
            PxEmbedNative.CallJavaMgrViewPaintData(frame, frame.length);
            Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            canvasView.draw(new Canvas(bitmap));
            assertEquals(id == image ? Color.MAGENTA : 0, bitmap.getPixel(5, 5));
        }
    }

    @Test
    public void fontsAndGlyphsAreServedToTheEngine() {
        int font = PxEmbedNative.CallJavaViewResCreateFont(viewId, "default", 24, 400, 0, 0);
        assertTrue(font > 0);
        assertTrue(PxEmbedNative.CallJavaViewResTextWidth(viewId, font, "abc") > 0);
        assertTrue(PxEmbedNative.CallJavaViewResGetFontInfo(viewId, font, 0) > 0);
        assertTrue(PxEmbedNative.CallJavaViewResGetFontInfo(viewId, font, 1) > 0);
        assertTrue(PxEmbedNative.CallJavaViewResGetFontInfo(viewId, font, 2) <= 0);
        assertTrue(PxEmbedNative.CallJavaViewResDeleteFont(viewId, font));
        assertEquals(0f, PxEmbedNative.CallJavaViewResTextWidth(viewId, font, "abc"), 0f);
        assertEquals(font, PxEmbedNative.CallJavaViewResCreateFont(viewId, "default", 12, 400, 0, 0));
        assertEquals(0, PxEmbedNative.CallJavaViewResCreateFont(viewId + 50, "default", 12, 400, 0, 0));

        int[] info = new int[4];
        int glyphFont = PxEmbedNative.CallJavaCreateBitmapFont("default", 400, 0, info);
        assertTrue(glyphFont > 0);
        assertEquals(1000, info[3]);
        assertTrue(info[0] > 0 && info[1] < 0);
        assertEquals(glyphFont, PxEmbedNative.CallJavaCreateBitmapFont("default", 400, 0, new int[4]));
        int[] metrics = new int[6];
        assertEquals(0, PxEmbedNative.CallJavaBitmapFontBuildText(glyphFont, 'A', 0, 20, metrics));
        assertTrue(metrics[0] > 0 && metrics[4] > 0);
        int[] pixels = new int[20 * 20];
        assertEquals(0, PxEmbedNative.CallJavaBitmapFontRenderText(glyphFont, 'A', 20, 20, pixels));
        boolean inked = false;
        for (int p : pixels) inked |= Color.alpha(p) > 0;
        assertTrue(inked);
        assertEquals(-1, PxEmbedNative.CallJavaBitmapFontBuildText(glyphFont + 9, 'A', 0, 20, metrics));
        assertEquals(1000, metrics[0]);
        assertTrue(PxEmbedNative.CallJavaDestroyBitmapFont(glyphFont));
        assertTrue(PxEmbedNative.CallJavaDestroyBitmapFont(glyphFont));
        assertFalse(PxEmbedNative.CallJavaDestroyBitmapFont(glyphFont));
    }

    @Test
    public void fontsLoadFromBuffersFilesAndDownloads() throws Exception {
        byte[] ttf;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/Arvo-Bold.ttf")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            ttf = out.toByteArray();
        }
        assertEquals(0, PxEmbedMgr.AddFontByBuffer("arvo.ttf", ttf));
        assertEquals(100, PxEmbedNative.CallJavaFunCheckNativeFontSupport("arvo.ttf", 400, 0));
        assertEquals(2, PxEmbedMgr.AddFontByBuffer("../escape.ttf", ttf));
        File local = new File(PxEmbedMgr.GetCachePath(), "font/arvo.ttf");
        assertTrue(local.isFile());
        assertEquals(0, PxEmbedMgr.AddFontByPath("arvo2", "file://" + local.getPath(), false));

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/f/remote.ttf", ex -> {
            ex.sendResponseHeaders(200, ttf.length);
            ex.getResponseBody().write(ttf);
            ex.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/f/remote.ttf";
            PxEmbedNative.CallJavaViewResRegisterFont(viewId, 7, "remote", url, "", 0);
            String done = "font:7:" + viewId + ":true";
            for (int i = 0; i < 200 && !ShadowPxEmbedNative.calls.contains(done); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(ShadowPxEmbedNative.calls.contains(done));
            assertTrue(new File(PxEmbedMgr.GetCachePath(), "font/remote.ttf").isFile());
        } finally {
            server.stop(0);
        }
        assertNull(FontManager.loadFont("x", "ftp://example.invalid/x.ttf", new androidx.recyclerview.widget.j0_2(8, viewId)));
        assertTrue(ShadowPxEmbedNative.calls.contains("font:8:" + viewId + ":false"));
    }

    @Test
    public void truncatedFontDownloadIsReportedAsFailed() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/f/cut.ttf", ex -> {
            ex.sendResponseHeaders(200, 0);                 // chunked, then the connection drops
            ex.getResponseBody().write(new byte[1024]);
            ex.getResponseBody().flush();
            throw new java.io.IOException("connection lost");
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/f/cut.ttf";
            PxEmbedNative.CallJavaViewResRegisterFont(viewId, 9, "cut", url, "", 0);
            for (int i = 0; i < 200 && !ShadowPxEmbedNative.calls.toString().contains("font:9:"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(ShadowPxEmbedNative.calls.toString(), ShadowPxEmbedNative.calls.contains("font:9:" + viewId + ":false"));
            assertFalse(new File(PxEmbedMgr.GetCachePath(), "font/cut.ttf").exists());
        } finally {
            server.stop(0);
        }
    }
}
