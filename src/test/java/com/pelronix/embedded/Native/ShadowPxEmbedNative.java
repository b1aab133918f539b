package com.pelronix.embedded.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Plays libPxEmbedded for the tests: ids for views and VMs, a started flag, and a log of calls. */
@Implements(PxEmbedNative.class)
public class ShadowPxEmbedNative {
    public static boolean started;
    public static int nextId;
    public static int ticks;
    public static String readyReply = "ok";
    public static final List<String> calls = new ArrayList<>();

    public static void reset() {
        started = false;
        nextId = 0;
        ticks = 0;
        readyReply = "ok";
        calls.clear();
    }

    @Implementation protected static boolean nativeIsStartUp() { return started; }

    @Implementation
    protected static int nativeStartup(android.content.Context context, android.content.res.AssetManager assetMgr, String path, int w, int h, int dpi, boolean main,
            boolean a, String b, int c, boolean d, int e, boolean f, String g, int i, boolean j, String k, String l) {
        started = true;
        calls.add("startup:" + path);
        return 0;
    }

    @Implementation protected static int nativeShutdown() { started = false; calls.add("shutdown"); return 0; }
    @Implementation protected static void nativeThreadInit() { calls.add("threadInit"); }
    @Implementation protected static void nativeThreadUnInit() { calls.add("threadUnInit"); }
    @Implementation protected static void nativeMainFrameTick() { ticks++; }
    @Implementation protected static void nativeMainUIFrameTick() { ticks++; }
    @Implementation protected static int nativeViewCreate(Object surface, int w, int h, float d, boolean z) { return ++nextId; }
    @Implementation protected static int nativeViewDestroy(int id) { calls.add("viewDestroy:" + id); return 0; }
    @Implementation protected static int nativeViewLoadUrl(int id, String url) { calls.add("load:" + id + ":" + url); return 0; }
    @Implementation protected static int nativeViewUpdateSize(int id, int w, int h) { calls.add("size:" + id + ":" + w + "x" + h); return 0; }

    @Implementation
    protected static boolean nativeViewTouchEvent(int id, int a, int b, int c, int d) {
        calls.add("touch:" + id + ":" + a + "," + b + "," + c + "," + d);
        return true;
    }

    @Implementation
    protected static boolean nativeViewMouseEvent(int id, int a, int b, int c, int d, int e, boolean f) {
        calls.add("mouse:" + id + ":" + a + "," + b + "," + f);
        return true;
    }

    @Implementation
    protected static int nativeViewKeyBoardInput(int id, String text, boolean a, boolean b, boolean c) {
        calls.add("kbd:" + id + ":" + text);
        return 0;
    }

    @Implementation protected static boolean nativeViewKeyEvent(int id, int code) { calls.add("key:" + id + ":" + code); return true; }
    @Implementation protected static int nativeVMCreate(boolean a, boolean b, int c) { return ++nextId; }
    @Implementation protected static int nativeVMDestroy(int id, int code) { calls.add("vmDestroy:" + id); return 0; }
    @Implementation protected static int nativeVMDoFile(int id, String url, int t) { calls.add("vmFile:" + id + ":" + url); return 0; }

    @Implementation
    protected static String nativeVMSendMessage(int id, String msg, int from, int timeout) {
        return msg.equals("ready") ? readyReply : "reply:" + msg;
    }

    @Implementation
    protected static void nativeFileLoaded(int id, String name, int type, byte[] data) {
        calls.add("file:" + id + ":" + name + ":" + data.length);
    }

    @Implementation protected static void nativeFontRegister(int a, int b, boolean ok) { calls.add("font:" + a + ":" + b + ":" + ok); }
    @Implementation protected static int nativeAddInnerFontByPath(String id, String path, boolean b) { return 0; }
    @Implementation protected static int nativeAddInnerFontByBuffer(String id, byte[] data) { return 0; }
}
