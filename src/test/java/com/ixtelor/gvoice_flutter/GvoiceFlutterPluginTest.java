package com.ixtelor.gvoice_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** GVoice plugin on modi/gvoice_room, with Dart played through the engine's messenger. */
@RunWith(RobolectricTestRunner.class)
public class GvoiceFlutterPluginTest {
    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;
    private static final String CH = "modi/gvoice_room";
    private Activity activity;
    private FlutterEngine engine;
    private final List<Map<?, ?>> events = new ArrayList<>();
    private static int users;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        engine = new FlutterEngine(activity, null);
        engine.getPlugins().add(new GvoiceFlutterPlugin());
        engine.getPlugins().attachToActivity(activity);
        engine.getDartExecutor().setDartHandler(CH + "_events",
                (msg, reply) -> events.add((Map<?, ?>) CODEC.decodeEnvelope(msg)));
        engine.getDartExecutor().dispatchFromDart(CH + "_events",
                CODEC.encodeMethodCall(new MethodCall("listen", null)), r -> {});
    }

    @After
    public void tearDown() {
        call("dispose", null);
        engine.destroy();
    }

    private Object call(String method, Object args) {
        Object[] out = {"no reply"};
        engine.getDartExecutor().dispatchFromDart(CH, CODEC.encodeMethodCall(new MethodCall(method, args)), reply -> {
            try {
                out[0] = reply == null ? "notImplemented" : CODEC.decodeEnvelope(reply);
            } catch (FlutterException e) {
                out[0] = e.code;
            }
        });
        return out[0];
    }

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private void configure() {
        assertNull(call("configure", args("appId", "app", "appKey", "key", "openId", "user" + (++users))));
    }

    /** Waits for the poll thread and the main looper until an event matches. */
    private Map<?, ?> awaitEvent(Predicate<Map<?, ?>> match) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            // the poll thread re-posts itself every 100 ms of the (fake) system clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Map<?, ?> e : events) {
                if (match.test(e)) {
                    return e;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no matching event in " + events);
    }

    private Map<?, ?> awaitEvent(String name) throws InterruptedException {
        return awaitEvent(e -> name.equals(e.get("event")));
    }

    @Test
    public void v1_configureModePauseResumeDispose() throws Exception {
        configure();
        assertEquals(true, call("isEngineConfigured", null));
        assertNull(call("setVoiceMode", args("mode", 1)));
        assertEquals("SDK_RC_" + GCloudVoiceEngine.MODE_STATE_ERR, call("joinTeamRoom", args("roomName", "r")));
        assertNull(call("setVoiceMode", args("mode", 0)));
        assertNull(call("joinTeamRoom", args("roomName", "r")));
        awaitEvent("onJoinRoom");
        assertNull(call("pause", null));
        assertEquals(GCloudVoiceEngine.STATUS_PAUSED, awaitEvent("onStatusUpdate").get("code"));
        assertNull(call("resume", null));
        awaitEvent(e -> Integer.valueOf(GCloudVoiceEngine.STATUS_RESUMED).equals(e.get("code")));
        assertNull(call("dispose", null));
        assertEquals(false, call("isEngineConfigured", null));
    }

    @Test
    public void v2_roomsJoinLeaveAndFailedJoin() throws Exception {
        configure();
        assertNull(call("joinTeamRoom", args("roomName", "team")));
        Map<?, ?> join = awaitEvent("onJoinRoom");
        assertEquals(0, join.get("code"));
        assertEquals(GCloudVoiceEngine.JOIN_SUCC, join.get("rawCode"));
        assertEquals("team", awaitEvent("onRoomMemberInfo").get("roomName"));
        // single-room mode: a second room is refused synchronously
        assertEquals("SDK_RC_" + GCloudVoiceEngine.ROOM_STATE_ERR,
                call("joinNationalRoomWithToken", args("roomName", "nat", "token", "t")));
        assertNull(call("leaveTeamRoom", args("roomName", "team")));
        assertEquals(0, awaitEvent("onQuitRoom").get("code"));
        assertNull(call("enableMultiRoom", args("enable", true)));
        // a join with an empty token fails in its callback and is not tracked
        assertNull(call("joinTeamRoomWithToken", args("roomName", "bad", "token", "")));
        assertEquals(GCloudVoiceEngine.JOIN_ERR, awaitEvent(e -> "onJoinRoom".equals(e.get("event"))
                && "bad".equals(e.get("roomName"))).get("code"));
        assertNull(call("joinNationalRoomWithToken", args("roomName", "nat", "token", "t", "role", 1)));
        awaitEvent(e -> "nat".equals(e.get("roomName")) && Integer.valueOf(0).equals(e.get("code")));
        events.clear();
        call("dispose", null);
        // the quits dispose made are delivered once polling runs again for the same user
        assertNull(call("configure", args("appId", "app", "appKey", "key", "openId", "user" + users)));
        assertEquals(0, awaitEvent("onQuitRoom").get("code"));
        assertTrue(events.stream().allMatch(e -> "nat".equals(e.get("roomName"))));
    }

    @Test
    public void v3_micSpeakerVolume() throws Exception {
        configure();
        assertEquals("SDK_RC_" + GCloudVoiceEngine.NOT_IN_ROOM, call("openMic", null));
        call("joinTeamRoom", args("roomName", "r"));
        awaitEvent("onJoinRoom");
        assertNull(call("openMic", null));
        assertEquals(GCloudVoiceEngine.EVENT_MIC_OPENED, awaitEvent("onDeviceEvent").get("deviceEvent"));
        assertNull(call("openSpeaker", null));
        GCloudVoiceEngine.getInstance().hearMicrophone("hello");
        Map<?, ?> voice = awaitEvent("onMemberVoice");
        assertEquals("r", voice.get("roomName"));
        assertEquals(1, voice.get("status"));
        assertEquals("SDK_RC_" + GCloudVoiceEngine.PARAM_INVALID,
                call("setVolumeForUseId", args("roomName", "r", "openId", "o", "volume", -1)));
        assertNull(call("setVolumeForUseId", args("roomName", "r", "openId", "o", "volume", 80)));
        // forbid failures are logged only
        assertNull(call("forbidMemberVoice", args("roomName", "other", "memberID", 2, "forbid", true)));
        assertNull(call("enableRoomMicrophone", args("roomName", "r", "enable", false)));
        assertNull(call("closeMic", null));
        assertNull(call("closeSpeaker", null));
        assertEquals(GCloudVoiceEngine.EVENT_SPEAKER_CLOSED,
                awaitEvent(e -> Integer.valueOf(GCloudVoiceEngine.EVENT_SPEAKER_CLOSED).equals(e.get("deviceEvent"))).get("deviceEvent"));
    }

    @Test
    public void v4_messageKey() throws Exception {
        configure();
        assertNull(call("applyMessageKey", null));
        Map<?, ?> e = awaitEvent("onApplyMessageKey");
        assertEquals(0, e.get("code"));
        assertEquals(GCloudVoiceEngine.MESSAGE_KEY_APPLIED, e.get("rawCode"));
        assertEquals("SDK_RC_" + GCloudVoiceEngine.PARAM_NULL, call("applyMessageKeyWithToken", args("token", "")));
    }

    @Test
    public void v5_speechToTextAndTranslation() throws Exception {
        configure();
        GCloudVoiceEngine voice = GCloudVoiceEngine.getInstance();
        // recording needs the message key
        String file = new File(activity.getCacheDir(), "rec.txt").getPath();
        assertEquals(GCloudVoiceEngine.NEED_AUTHKEY, call("startRsttRecording", args("filePath", file)));
        call("applyMessageKey", null);
        assertEquals(0, call("startRsttRecording", args("filePath", file)));
        voice.hearMicrophone("good morning");
        assertEquals(0, call("stopRsttRecording", null));
        Map<?, ?> stt = awaitEvent("onSttReport");
        assertEquals("good morning", stt.get("transText"));
        assertEquals(file, stt.get("fileId"));
        assertNull(call("speechToTextWithToken", args("fileId", file + ".missing", "token", "t")));
        awaitEvent(e -> "onSttReport".equals(e.get("event")) && Integer.valueOf(GCloudVoiceEngine.STT_ERR).equals(e.get("code")));

        assertEquals("PARAM_INVALID", call("startRstsSpeechToText", args("targetLangs", new ArrayList<>())));
        assertNull(call("setRsttIntermediateTextEnabled", args("enable", true)));
        assertNull(call("enableRSTSSubtitle", args("enable", true, "srcLang", 1, "targetLangs", Arrays.asList(2))));
        assertEquals(0, call("startRstsSpeechToText", args("srcLang", 1)));
        voice.hearMicrophone("one");
        voice.hearMicrophone("two");
        assertEquals(0, call("stopRstsRecording", null));
        assertEquals("one two", awaitEvent(e -> "onStreamSpeechToIntermediateText".equals(e.get("event"))
                && "one two".equals(e.get("text"))).get("text"));
        assertEquals("one two", awaitEvent("onStreamSpeechToText").get("result"));
        assertEquals(2, awaitEvent("onRSTSSubtitle").get("targetLang"));

        call("joinTeamRoom", args("roomName", "r"));
        awaitEvent("onJoinRoom");
        assertNull(call("enableTranslate", args("roomName", "r", "enable", true, "transType", 1)));
        assertEquals(1, awaitEvent("onEnableTranslate").get("transType"));
        call("openMic", null);
        voice.hearMicrophone("bonjour");
        assertEquals("bonjour", awaitEvent("onRealTimeTranslateText").get("text"));
    }

    @Test
    public void v6_abroadReporting() throws Exception {
        configure();
        assertNull(call("enableReportForAbroad", args("enable", true)));
        assertNull(call("enableReportALLAbroad", args("enable", false)));
        assertEquals("PARAM_INVALID", call("setPlayerInfoAbroad",
                args("openIds", Arrays.asList("a", "b"), "memberIds", Arrays.asList(1), "langs", Arrays.asList(1, 2))));
        assertNull(call("setPlayerInfoAbroad",
                args("openIds", Arrays.asList("a"), "memberIds", Arrays.asList(1), "langs", Arrays.asList(1))));
        assertEquals("PARAM_INVALID", call("reportPlayer", args("openIds", new ArrayList<>())));
        call("joinTeamRoom", args("roomName", "r"));
        awaitEvent("onJoinRoom");
        assertNull(call("reportPlayer", args("openIds", Arrays.asList("bad-guy"), "info", "abuse")));
        assertEquals(GCloudVoiceEngine.NOTHING_TO_REPORT, awaitEvent("onReportPlayer").get("code"));
        events.clear();
        call("openMic", null);
        GCloudVoiceEngine.getInstance().hearMicrophone("words");
        call("reportPlayer", args("openIds", Arrays.asList("bad-guy"), "info", "abuse"));
        Map<?, ?> report = awaitEvent("onReportPlayer");
        assertEquals(GCloudVoiceEngine.REPORT_SUCC, report.get("code"));
        assertEquals("abuse", report.get("info"));
    }

    @Test
    public void v7_eventsReachDartOnlyWhileListening() throws Exception {
        configure();
        engine.getDartExecutor().dispatchFromDart(CH + "_events",
                CODEC.encodeMethodCall(new MethodCall("cancel", null)), r -> {});
        call("applyMessageKey", null);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(events.isEmpty());
        engine.getDartExecutor().dispatchFromDart(CH + "_events",
                CODEC.encodeMethodCall(new MethodCall("listen", null)), r -> {});
        call("applyMessageKey", null);
        awaitEvent("onApplyMessageKey");
    }

    @Test
    public void errors() {
        assertEquals("NOT_CONFIGURED", call("openMic", null));
        assertNull(call("closeMic", null));
        assertEquals("SETAPPINFO_FAILED", call("configure", args("appId", "", "appKey", "k", "openId", "o")));
        assertEquals(false, call("isEngineConfigured", null));
        engine.getPlugins().detachFromActivity();
        assertEquals("NO_ACTIVITY", call("configure", args("appId", "a", "appKey", "k", "openId", "o")));
        engine.getPlugins().attachToActivity(activity);
        activity.finish();
        assertEquals("INIT_FAILED", call("configure", args("appId", "a", "appKey", "k", "openId", "o")));
        assertEquals("notImplemented", call("noSuchMethod", null));
    }
}
