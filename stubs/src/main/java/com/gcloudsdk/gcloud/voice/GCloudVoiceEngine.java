// Stand-in for the GVoice SDK engine (com.gcloudsdk.gcloud.voice.GCloudVoiceEngine, a native voice service).
package com.gcloudsdk.gcloud.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * A local voice engine: it keeps the rooms, mic, speaker and speech state the calls set, returns 0 or an
 * error code for each call, and queues the callbacks those calls lead to; Poll delivers them to the
 * IGCloudVoiceNotify. What the microphone hears is given by {@link #hearMicrophone} (the test hook);
 * its "recordings" are the heard text, and its speech recognition returns that text.
 */
public class GCloudVoiceEngine {
    public static final int PARAM_NULL = 0x1001, PARAM_INVALID = 0x1002, NEED_SETAPPINFO = 0x1003,
            NEED_INIT = 0x1004, MODE_STATE_ERR = 0x1005, NOT_IN_ROOM = 0x1006, ROOM_STATE_ERR = 0x1007,
            PERMISSION_MIC_ERR = 0x1008, NEED_AUTHKEY = 0x1009, CONTEXT_ERR = 0x100A, NOT_RECORDING = 0x100B;
    public static final int JOIN_SUCC = 0x2001, JOIN_ERR = 0x2002, QUIT_SUCC = 0x2006, QUIT_ERR = 0x2007,
            MESSAGE_KEY_APPLIED = 0x3001, STT_ERR = 0x3007, NOTHING_TO_REPORT = 0x300C,
            REPORT_SUCC = 0x6001, REPORT_SUCC_SELF = 0x6006;
    /** OnEvent device events. */
    public static final int EVENT_MIC_OPENED = 1, EVENT_MIC_CLOSED = 2, EVENT_SPEAKER_OPENED = 3, EVENT_SPEAKER_CLOSED = 4;
    /** OnStatusUpdate codes. */
    public static final int STATUS_PAUSED = 1, STATUS_RESUMED = 2;

    private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();

    private final ArrayDeque<Consumer<IGCloudVoiceNotify>> pending = new ArrayDeque<>();
    private final Map<String, Integer> rooms = new LinkedHashMap<>();
    private final Set<String> mutedRooms = new HashSet<>();
    private final Set<String> heardRooms = new HashSet<>();
    private final Map<String, Integer> translateRooms = new HashMap<>();
    private Context context;
    private String openId;
    private boolean appInfoSet, initialized, multiRoom, micOpen, speakerOpen, paused, messageKey;
    private boolean intermediateText, subtitle, reportAbroad, reportAllAbroad;
    private IGCloudVoiceNotify notify;
    private int mode, nextMemberId = 1, seq, subtitleSrc;
    private int[] subtitleTargets = new int[0];
    private StringBuilder rsts, rstt;
    private String rstsPath, rsttPath;

    public static GCloudVoiceEngine getInstance() {
        return INSTANCE;
    }

    public synchronized int init(Context appContext, Activity activity) {
        if (appContext == null || activity == null || activity.isFinishing()) {
            return CONTEXT_ERR;
        }
        context = appContext;
        return 0;
    }

    public synchronized int SetAppInfo(String appId, String appKey, String openId) {
        if (isEmpty(appId) || isEmpty(appKey) || isEmpty(openId)) {
            return PARAM_NULL;
        }
        if (!openId.equals(this.openId)) {
            reset();
        }
        this.openId = openId;
        appInfoSet = true;
        return 0;
    }

    public synchronized int Init() {
        if (!appInfoSet) {
            return NEED_SETAPPINFO;
        }
        initialized = true;
        return 0;
    }

    public synchronized int SetNotify(IGCloudVoiceNotify notify) {
        if (notify == null) {
            return PARAM_NULL;
        }
        this.notify = notify;
        return 0;
    }

    public synchronized int SetMode(int mode) {
        if (!initialized) {
            return NEED_INIT;
        }
        if (mode < 0) {
            return PARAM_INVALID;
        }
        this.mode = mode;
        return 0;
    }

    /** Delivers the queued callbacks on the calling thread. */
    public int Poll() {
        IGCloudVoiceNotify target;
        List<Consumer<IGCloudVoiceNotify>> due;
        synchronized (this) {
            if (!initialized) {
                return NEED_INIT;
            }
            target = notify;
            due = new ArrayList<>(pending);
            pending.clear();
        }
        if (target != null) {
            for (Consumer<IGCloudVoiceNotify> c : due) {
                c.accept(target);
            }
        }
        return 0;
    }

    public synchronized int Pause() {
        if (!initialized) {
            return NEED_INIT;
        }
        paused = true;
        statusToRooms(STATUS_PAUSED);
        return 0;
    }

    public synchronized int Resume() {
        if (!initialized) {
            return NEED_INIT;
        }
        paused = false;
        statusToRooms(STATUS_RESUMED);
        return 0;
    }

    // ---- rooms ----

    public synchronized int EnableMultiRoom(boolean enable) {
        if (!initialized) {
            return NEED_INIT;
        }
        if (!rooms.isEmpty()) {
            return ROOM_STATE_ERR;
        }
        multiRoom = enable;
        return 0;
    }

    public synchronized int JoinTeamRoom(String roomName, int timeoutMs) {
        return join(roomName, "-", timeoutMs);
    }

    @Deprecated
    public synchronized int JoinTeamRoom_Token(String roomName, String token, int timestamp, int timeoutMs) {
        return join(roomName, token, timeoutMs);
    }

    /** role 1 anchor, 2 audience. */
    public synchronized int JoinNationalRoom_Token(String roomName, int role, String token, int timestamp, int timeoutMs) {
        if (role != 1 && role != 2) {
            return PARAM_INVALID;
        }
        return join(roomName, token, timeoutMs);
    }

    public synchronized int QuitRoom(String roomName, int timeoutMs) {
        if (!initialized) {
            return NEED_INIT;
        }
        if (isEmpty(roomName)) {
            return PARAM_NULL;
        }
        Integer member = rooms.remove(roomName);
        mutedRooms.remove(roomName);
        heardRooms.remove(roomName);
        translateRooms.remove(roomName);
        if (rooms.isEmpty()) {
            micOpen = false;
            speakerOpen = false;
        }
        int code = member != null ? QUIT_SUCC : QUIT_ERR;
        pending.add(n -> n.OnQuitRoom(code, roomName));
        return 0;
    }

    private int join(String roomName, String token, int timeoutMs) {
        if (!initialized) {
            return NEED_INIT;
        }
        if (mode != 0) {
            return MODE_STATE_ERR;
        }
        if (isEmpty(roomName) || timeoutMs <= 0) {
            return PARAM_INVALID;
        }
        if (rooms.containsKey(roomName) || (!multiRoom && !rooms.isEmpty())) {
            return ROOM_STATE_ERR;
        }
        if (isEmpty(token)) {
            pending.add(n -> n.OnJoinRoom(JOIN_ERR, roomName, 0));
            return 0;
        }
        int member = nextMemberId++;
        rooms.put(roomName, member);
        String me = openId;
        pending.add(n -> n.OnJoinRoom(JOIN_SUCC, roomName, member));
        pending.add(n -> n.OnRoomMemberInfo(0, roomName, member, me));
        return 0;
    }

    // ---- mic, speaker, volume ----

    public synchronized int OpenMic() {
        int rc = needRoom();
        if (rc != 0) {
            return rc;
        }
        if (!micPermitted()) {
            return PERMISSION_MIC_ERR;
        }
        if (!micOpen) {
            micOpen = true;
            pending.add(n -> n.OnEvent(EVENT_MIC_OPENED, "mic"));
        }
        return 0;
    }

    public synchronized int CloseMic() {
        if (micOpen) {
            micOpen = false;
            pending.add(n -> n.OnEvent(EVENT_MIC_CLOSED, "mic"));
        }
        return 0;
    }

    public synchronized int OpenSpeaker() {
        int rc = needRoom();
        if (rc != 0) {
            return rc;
        }
        if (!speakerOpen) {
            speakerOpen = true;
            pending.add(n -> n.OnEvent(EVENT_SPEAKER_OPENED, "speaker"));
        }
        return 0;
    }

    public synchronized int CloseSpeaker() {
        if (speakerOpen) {
            speakerOpen = false;
            pending.add(n -> n.OnEvent(EVENT_SPEAKER_CLOSED, "speaker"));
        }
        return 0;
    }

    public synchronized int EnableRoomMicrophone(String roomName, boolean enable) {
        int rc = inRoom(roomName);
        if (rc == 0) {
            if (enable) {
                mutedRooms.remove(roomName);
            } else {
                mutedRooms.add(roomName);
            }
        }
        return rc;
    }

    public synchronized int ForbidMemberVoice(int memberID, boolean forbid, String roomName) {
        int rc = inRoom(roomName);
        return rc != 0 ? rc : memberID < 0 ? PARAM_INVALID : 0;
    }

    public synchronized int ForbidUseIDVoice(String openId, boolean forbid, String roomName) {
        int rc = inRoom(roomName);
        return rc != 0 ? rc : isEmpty(openId) ? PARAM_NULL : 0;
    }

    public synchronized int SetVolumeForUseID(String roomName, String openId, int volume) {
        int rc = inRoom(roomName);
        return rc != 0 ? rc : isEmpty(openId) ? PARAM_NULL : volume < 0 ? PARAM_INVALID : 0;
    }

    // ---- message key, recording, speech to text ----

    public synchronized int ApplyMessageKey(int timeoutMs) {
        return applyKey("-", timeoutMs);
    }

    public synchronized int ApplyMessageKey_Token(String token, int timestamp, int timeoutMs) {
        return applyKey(token, timeoutMs);
    }

    private int applyKey(String token, int timeoutMs) {
        if (!initialized) {
            return NEED_INIT;
        }
        if (isEmpty(token)) {
            return PARAM_NULL;
        }
        if (timeoutMs <= 0) {
            return PARAM_INVALID;
        }
        messageKey = true;
        pending.add(n -> n.OnApplyMessageKey(MESSAGE_KEY_APPLIED));
        return 0;
    }

    /** Records what the mic hears to filePath until StopRecording. */
    public synchronized int StartRecording(String filePath) {
        if (!initialized) {
            return NEED_INIT;
        }
        if (!messageKey) {
            return NEED_AUTHKEY;
        }
        if (isEmpty(filePath)) {
            return PARAM_NULL;
        }
        if (!micPermitted()) {
            return PERMISSION_MIC_ERR;
        }
        rstt = new StringBuilder();
        rsttPath = filePath;
        return 0;
    }

    /** Writes the recording and reports its text (OnSTTReport, the file path as file id). */
    public synchronized int StopRecording() {
        if (rstt == null) {
            return NOT_RECORDING;
        }
        String text = rstt.toString().trim();
        String path = rsttPath;
        rstt = null;
        rsttPath = null;
        int code = write(path, text) ? 0 : STT_ERR;
        String me = openId;
        pending.add(n -> n.OnSTTReport(code, code == 0 ? text : "", me, path));
        return 0;
    }

    /** Recognises a recording made by StartRecording; fileId is its path. */
    public synchronized int SpeechToText_Token(String fileId, String token, int timestamp, int timeoutMs, int language) {
        if (!initialized) {
            return NEED_INIT;
        }
        if (isEmpty(fileId) || isEmpty(token)) {
            return PARAM_NULL;
        }
        String text = read(fileId);
        String me = openId;
        pending.add(n -> n.OnSTTReport(text != null ? 0 : STT_ERR, text != null ? text : "", me, fileId));
        return 0;
    }

    /** cmd 22: intermediate texts of the streaming speech to text on (1) or off (0). */
    public synchronized int Invoke(int cmd, int param1, int param2, int[] output) {
        if (!initialized) {
            return NEED_INIT;
        }
        if (cmd != 22 || (param1 != 0 && param1 != 1)) {
            return PARAM_INVALID;
        }
        intermediateText = param1 == 1;
        return 0;
    }

    public synchronized int RSTSSpeechToText(int srcLang, int[] targetLangs, int count, int timeoutMs, String recordFilePath) {
        if (!initialized) {
            return NEED_INIT;
        }
        if (targetLangs == null || count != targetLangs.length || count == 0) {
            return PARAM_INVALID;
        }
        if (!micPermitted()) {
            return PERMISSION_MIC_ERR;
        }
        rsts = new StringBuilder();
        rstsPath = recordFilePath == null ? "" : recordFilePath;
        return 0;
    }

    public synchronized int RSTSStopRecording() {
        if (rsts == null) {
            return NOT_RECORDING;
        }
        String text = rsts.toString().trim();
        String path = rstsPath;
        rsts = null;
        int error = path.isEmpty() || write(path, text) ? 0 : STT_ERR;
        pending.add(n -> n.OnStreamSpeechToText(0, error, text, path));
        return 0;
    }

    public synchronized int EnableRSTSSubtitle(boolean enable, int srcLang, int[] targetLangs, int count) {
        if (!initialized) {
            return NEED_INIT;
        }
        if (targetLangs == null || count != targetLangs.length || (enable && count == 0)) {
            return PARAM_INVALID;
        }
        subtitle = enable;
        subtitleSrc = srcLang;
        subtitleTargets = targetLangs.clone();
        return 0;
    }

    public synchronized int EnableTranslate(String roomName, boolean enable, int myLang, int transType) {
        int rc = inRoom(roomName);
        if (rc != 0) {
            return rc;
        }
        if (enable) {
            translateRooms.put(roomName, transType);
        } else {
            translateRooms.remove(roomName);
        }
        pending.add(n -> n.OnEnableTranslate(0, roomName, transType));
        return 0;
    }

    // ---- reporting ----

    public synchronized int EnableReportForAbroad(boolean enable) {
        if (!initialized) {
            return NEED_INIT;
        }
        reportAbroad = enable;
        return 0;
    }

    public synchronized int EnableReportALLAbroad(boolean enable) {
        if (!initialized) {
            return NEED_INIT;
        }
        reportAllAbroad = enable;
        return 0;
    }

    public synchronized int SetPlayerInfoAbroad(String[] openIds, int[] memberIds, int[] langs, int count) {
        if (!initialized) {
            return NEED_INIT;
        }
        if (!reportAbroad && !reportAllAbroad) {
            return MODE_STATE_ERR;
        }
        if (openIds == null || memberIds == null || langs == null
                || count != openIds.length || count != memberIds.length || count != langs.length) {
            return PARAM_INVALID;
        }
        return 0;
    }

    /** Reports players: self-report, else a report needs voice heard in a joined room. */
    public synchronized int ReportPlayer(String[] openIds, int count, String info) {
        int rc = needRoom();
        if (rc != 0) {
            return rc;
        }
        if (openIds == null || count != openIds.length || count == 0) {
            return PARAM_INVALID;
        }
        int code = Arrays.asList(openIds).contains(openId) ? REPORT_SUCC_SELF
                : heardRooms.isEmpty() ? NOTHING_TO_REPORT : REPORT_SUCC;
        String text = info == null ? "" : info;
        pending.add(n -> n.OnReportPlayer(code, text));
        return 0;
    }

    // ---- test hook ----

    /** Test hook: the microphone hears text (the local player speaks it). */
    public synchronized void hearMicrophone(String text) {
        if (!initialized || paused || isEmpty(text)) {
            return;
        }
        if (micOpen) {
            for (Map.Entry<String, Integer> room : rooms.entrySet()) {
                String name = room.getKey();
                int member = room.getValue();
                if (mutedRooms.contains(name)) {
                    continue;
                }
                heardRooms.add(name);
                String me = openId;
                pending.add(n -> n.OnMemberVoice(name, me, member, 1));
                if (translateRooms.containsKey(name)) {
                    int s = ++seq;
                    pending.add(n -> n.OnRealTimeTranslateText(name, member, me + "-" + member, s, text));
                }
                pending.add(n -> n.OnMemberVoice(name, me, member, 0));
            }
        }
        if (subtitle) {
            for (int target : subtitleTargets) {
                int src = subtitleSrc;
                pending.add(n -> n.OnRSTSSubtitle(0, src, target, text, text));
            }
        }
        if (rsts != null) {
            rsts.append(text).append(' ');
            if (intermediateText) {
                String partial = rsts.toString().trim();
                pending.add(n -> n.OnStreamSpeechToIntermediateText(partial));
            }
        }
        if (rstt != null) {
            rstt.append(text).append(' ');
        }
    }

    // ---- helpers ----

    private void statusToRooms(int code) {
        for (Map.Entry<String, Integer> room : rooms.entrySet()) {
            String name = room.getKey();
            int member = room.getValue();
            pending.add(n -> n.OnStatusUpdate(code, name, member));
        }
    }

    private int needRoom() {
        return !initialized ? NEED_INIT : rooms.isEmpty() ? NOT_IN_ROOM : 0;
    }

    private int inRoom(String roomName) {
        return !initialized ? NEED_INIT : rooms.containsKey(roomName) ? 0 : NOT_IN_ROOM;
    }

    private boolean micPermitted() {
        return context != null && context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void reset() {
        rooms.clear();
        mutedRooms.clear();
        heardRooms.clear();
        translateRooms.clear();
        pending.clear();
        micOpen = speakerOpen = paused = messageKey = initialized = false;
        rsts = rstt = null;
    }

    private static boolean write(String path, String text) {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
