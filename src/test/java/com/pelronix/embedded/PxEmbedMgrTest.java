package com.pelronix.embedded;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.Native.ShadowPxEmbedNative;
import com.pelronix.embedded.SubView.PxSubViewCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import centauri.CentauriHelper;

/** The engine manager, its meta VM, the embedded view, keyboard input and logs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPxEmbedNative.class)
public class PxEmbedMgrTest {
    Activity activity;

    @Before
    public void setUp() {
        ShadowPxEmbedNative.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        while (PxEmbedMgr.IsStartUp()) PxEmbedMgr.ShutDown();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void engineStartsTicksAndShutsDown() {
        PxEmbedMgr.MainThreadStartUp(activity, 5);
        idle();
        assertTrue(PxEmbedMgr.IsStartUp());
        assertTrue(new File(PxEmbedMgr.GetCachePath()).isDirectory());
        assertTrue(PxEmbedMgr.GetCachePath().endsWith("/pelronix"));
        // ThreadInit ran before StartUp, so it only logged.
        assertFalse(ShadowPxEmbedNative.calls.contains("threadInit"));
        int ticks = ShadowPxEmbedNative.ticks;
        assertTrue(ticks >= 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertTrue(ShadowPxEmbedNative.ticks > ticks);

        assertEquals(0, PxEmbedMgr.StartUp(activity, 5, "key"));
        assertEquals(1, PxEmbedMgr.ShutDown());
        PxEmbedMgr.MainThreadShutDown();
        idle();
        assertFalse(PxEmbedMgr.IsStartUp());
        assertNull(PxEmbedMgr.GetActivity());
        ticks = ShadowPxEmbedNative.ticks;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ticks, ShadowPxEmbedNative.ticks);
        assertEquals(-3, PxEmbedMgr.ShutDown());
    }

    @Test
    public void hotUpdateNeedsAStartedEngineAndAReadyMetaVm() {
        assertNull(PxEmbedMgr.HotUpdate("{}", 100));
        PxEmbedMgr.StartUp(activity, 20, "key");
        ShadowPxEmbedNative.readyReply = "busy";
        assertNull(PxEmbedMgr.HotUpdate("{}", 100));
        assertTrue(ShadowPxEmbedNative.calls.contains("vmFile:1:asset://metaJs/applet_loader_entrance"));
        assertTrue(ShadowPxEmbedNative.calls.contains("vmDestroy:1"));

        ShadowPxEmbedNative.readyReply = "ok";
        assertEquals("reply:{\"v\":2}", PxEmbedMgr.HotUpdate("{\"v\":2}", 100));
        PxVm vm = new PxVm();
        assertEquals(-1, vm.PostMessage("x"));
        assertEquals("", vm.SendMessage("x", 1));
    }

    @Test
    public void restartedEngineBuildsAFreshMetaVmAndQueuedRunnablesMayQueueMore() {
        PxEmbedMgr.StartUp(activity, 20, "key");
        assertEquals("reply:a", PxEmbedMgr.HotUpdate("a", 100));
        while (PxEmbedMgr.IsStartUp()) PxEmbedMgr.ShutDown();
        PxEmbedMgr.StartUp(activity, 20, "key");
        assertEquals("reply:b", PxEmbedMgr.HotUpdate("b", 100));
        assertEquals(2, ShadowPxEmbedNative.calls.stream().filter(c -> c.startsWith("vmFile:")).count());

        List<String> ran = new ArrayList<>();
        PxEmbedMgr.runOnUiThread(() -> {
            ran.add("first");
            PxEmbedMgr.runOnUiThread(() -> ran.add("second"));
        });
        PxEmbedMgr.executeUiRunnables();
        PxEmbedMgr.executeUiRunnables();
        assertEquals(List.of("first", "second"), ran);
    }

    @Test
    public void embeddedViewIsCreatedLoadedTouchedAndRemoved() {
        assertEquals(-1, new PxViewContainer(activity).LoadUrl("https://example.invalid/"));
        PxEmbedMgr.StartUp(activity, 20, "key");
        PxEmbedMgr.MainThreadCreatePxViewToMainUI(activity, 300, 200, 10, 20, false, true, "");
        idle();
        PxViewContainer view = PxEmbedMgr.gPxEmbedView;
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        int id = view.GetPxViewId();
        assertTrue(id > 0);
        assertNotNull(PxEmbedNative.FindViewListenerById(id));

        assertEquals(0, view.LoadUrl("https://example.invalid/page"));
        assertTrue(ShadowPxEmbedNative.calls.contains("load:" + id + ":https://example.invalid/page"));
        View canvas = view.getChildAt(0);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
        assertTrue(ShadowPxEmbedNative.calls.contains("mouse:" + id + ":5,6,true"));
        // In multi-touch mode a finger is named by its pointer id (7), not its index in the event (0).
        assertTrue(((PxSubViewCanvas) canvas).SetTouchType(true));
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.id = 7;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 8;
        at.y = 9;
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[] {finger}, new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 0, 0, 0, 0));
        assertTrue(ShadowPxEmbedNative.calls.toString(), ShadowPxEmbedNative.calls.contains("touch:" + id + ":8,9,7,0"));

        PxEmbedMgr.MainThreadDeletePxViewToMainUI(activity);
        idle();
        assertNull(PxEmbedMgr.gPxEmbedView);
        assertNull(view.getParent());
        assertNull(PxEmbedNative.FindViewListenerById(id));
        assertTrue(ShadowPxEmbedNative.calls.contains("viewDestroy:" + id));
    }

    @Test
    public void softKeyboardInputReachesTheActiveView() {
        PxEmbedMgr.StartUp(activity, 20, "key");
        PxViewContainer view = new PxViewContainer(activity);
        view.InitPxView(true, false);
        activity.setContentView(view);
        int id = view.GetPxViewId();

        assertFalse(PxEmbedNative.CallJavaViewOnActivateInput(999, 0, "", ""));
        PxEmbedNative.CallJavaViewOnActivateInput(id, 0, "", "");
        HiddenInputEditText edit = CentauriHelper.embedView;
        edit.setText("a\nb");
        assertTrue(ShadowPxEmbedNative.calls.contains("kbd:" + id + ":ab"));
        assertEquals("", edit.getText().toString());
        edit.onCreateInputConnection(new EditorInfo()).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertTrue(ShadowPxEmbedNative.calls.contains("key:" + id + ":8"));

        PxEmbedNative.CallJavaViewOnDeactivateInput(id);
        int before = ShadowPxEmbedNative.calls.size();
        edit.setText("c");
        assertEquals(before, ShadowPxEmbedNative.calls.size());
        CentauriHelper.release();
        idle();
    }

    @Test
    public void logsAreFilteredAndMovedToTheMainThread() throws Exception {
        List<String> got = new ArrayList<>();
        PxLogListener listener = (group, level, msg) -> got.add(group + "/" + level + "/" + msg);
        PxLog.AddLogListener(listener);
        try {
            PxLog.Warn("w");
            PxLog.SwitchJniLogType(PxLogLevel.EPxLogLevelWarn, false);
            assertFalse(PxLog.OutPutLog(PxLogGroup.EPxLogGroupJava, PxLogLevel.EPxLogLevelWarn, "dropped"));
            PxLog.SwitchJniLogType(PxLogLevel.EPxLogLevelWarn, true);

            PxEmbedMgr.StartUp(activity, 20, "key");
            Thread t = new Thread(() -> PxEmbedNative.CallJavaMgrLog(1, 2, "from native"));
            t.start();
            t.join();
            assertFalse(got.contains("EPxLogGroupScript/EPxLogLevelError/from native"));
            idle();
            assertEquals("EPxLogGroupJava/EPxLogLevelWarn/w", got.get(0));
            assertTrue(got.contains("EPxLogGroupScript/EPxLogLevelError/from native"));
        } finally {
            PxLog.RemoveLogListener(listener);
        }
    }
}
