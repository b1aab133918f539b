package com.pelronix.embedded.Native;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxExternalData;
import com.pelronix.embedded.PxTransformType;
import com.pelronix.embedded.PxViewEventListener;
import com.pelronix.embedded.PxVmListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Native→Java view and VM callbacks, on the main thread and posted from others. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPxEmbedNative.class)
public class NativeCallbacksTest {
    final List<String> events = new ArrayList<>();

    final PxViewEventListener listener = new PxViewEventListener() {
        public void OnInternalError(int hr, String msg) { events.add("error:" + hr + ":" + msg); }
        public String OnEventPrompt(String title, String def) { return "answer:" + title; }
        public Boolean OnEventConfirm(String title) { return true; }
        public void OnEventTransform(PxTransformType type, int x, int y) { events.add(type + ":" + x + "," + y); }
        public void OnMessage(String message) { events.add("msg:" + message); }
        public void OnExternalClose() { events.add("close"); }
        public void OnExternalOpen(String url, String target, String f, boolean g, PxExternalData d) { events.add("open:" + url + ":" + target + ":" + f + ":" + g); }
        public void OnLoadComplete(String url, int code) { events.add("load:" + url + ":" + code); }
        public void OnViewLoaded(int id, String title) { }
        public void OnViewDestroy() { events.add("destroy"); }
        public void OnSetWindowPriority(int top) { events.add("priority:" + top); }
        public void OnSetWindowPass(boolean top) { events.add("pass:" + top); }
    };

    @Before
    public void setUp() {
        ShadowPxEmbedNative.reset();
        PxEmbedMgr.StartUp(Robolectric.buildActivity(Activity.class).setup().get(), 20, "key");
    }

    @After
    public void tearDown() {
        PxEmbedMgr.ShutDown();
    }

    @Test
    public void viewCallbacksReachTheBoundListener() throws Exception {
        int id = PxEmbedNative.ViewCreate(listener, null, null, 10, 10, 1f, false);
        PxEmbedNative.CallJavaViewOnLoadComplete(id, "u", 200);
        assertEquals("answer:t", PxEmbedNative.CallJavaViewOnPrompt(id, "t", "d"));
        assertTrue(PxEmbedNative.CallJavaViewOnConfirm(id, "sure?"));
        assertEquals(List.of("load:u:200"), events);

        Thread t = new Thread(() -> {
            PxEmbedNative.CallJavaViewOnExternalOpen(id, 0, "title", "_blank", "https://example.invalid/", true);
            PxEmbedNative.CallJavaViewOnTransFromEvent(id, 1, 3, 4);
            PxEmbedNative.CallJavaViewSetWindowPriority(id, 7);
            PxEmbedNative.CallJavaViewSetWindowPass(id, true);
            PxEmbedNative.CallJavaViewOnInternalError(id, "u", -5);
            PxEmbedNative.CallJavaViewOnExternalClose(id);
            events.add("prompt off main:" + PxEmbedNative.CallJavaViewOnPrompt(id, "t", "d"));
        });
        t.start();
        t.join();
        assertEquals(2, events.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("load:u:200", "prompt off main:", "open:title:_blank:https://example.invalid/:true",
                "EPxTransformTypeMoveTo:3,4", "priority:7", "pass:true", "error:-5:u", "close"), events);

        // Unknown ids reach no listener; the destroy notice comes 1 ms later.
        PxEmbedNative.CallJavaViewOnMessage(999, "lost");
        assertEquals("", PxEmbedNative.CallJavaViewOnPrompt(999, "t", "d"));
        PxEmbedNative.CallJavaViewOnDestroy(id);
        assertFalse(events.contains("destroy"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1));
        assertEquals("destroy", events.get(events.size() - 1));
        assertEquals(0, PxEmbedNative.ViewDestroy(id));
        assertNull(PxEmbedNative.FindViewListenerById(id));
    }

    @Test
    public void vmCallbacksAndFileLoads() throws Exception {
        PxVmListener vmListener = new PxVmListener() {
            public void OnInternalError(int hr, String msg) { events.add("vmerror:" + hr); }
            public int OnExternalOpen(String url, String target, String f, boolean g, PxExternalData d) { return 42; }
            public void OnExternalClose() { }
            public void OnLoadComplete(String url, int code) { events.add("vmload:" + url); }
            public void OnMessage(String message) { events.add("vmmsg:" + message); }
            public void OnDestroy() { events.add("vmdestroy"); }
        };
        int vm = PxEmbedNative.ScriptVMCreate(vmListener, false, false, 0);
        PxEmbedNative.CallJavaVmOnMessage(vm, "hi");
        assertEquals(42, PxEmbedNative.CallJavaVmOnExternalOpen(vm, 0, "t", "_self", "u", false));
        assertEquals(0, PxEmbedNative.CallJavaVmOnExternalOpen(vm + 1, 0, "t", "_self", "u", false));
        PxEmbedNative.CallJavaVmOnDestroy(vm);
        assertEquals(List.of("vmmsg:hi", "vmdestroy"), events);
        assertEquals(0, PxEmbedNative.ScriptVMDestroy(vm, 0));
        PxEmbedNative.CallJavaVmOnMessage(vm, "gone");
        assertEquals(2, events.size());

        // File loads refuse http and report missing assets as failures.
        assertFalse(PxEmbedNative.CallJavaMgrStartLoadFile(1, "https://example.invalid/a.js", 0));
        assertFalse(PxEmbedNative.CallJavaMgrStartLoadFile(2, "asset://none/such.js", 0));
        assertTrue(ShadowPxEmbedNative.calls.stream().noneMatch(c -> c.startsWith("file:")));
    }
}
