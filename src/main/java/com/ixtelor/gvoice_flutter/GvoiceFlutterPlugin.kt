/*
 * Bridges a Flutter app to the GCloudVoiceEngine SDK through a method channel "modi/gvoice_room"
 * and an event channel "modi/gvoice_room_events". Dart calls arrive in onMethodCall. Each call
 * checks that configure has produced an engine, passes its arguments to the matching SDK call, and
 * turns the integer return code into a channel reply, mostly through settleRc. SDK callbacks
 * arrive on notifyImpl, which rewrites them as maps tagged with an "event" key and hands them to
 * sendEvent for delivery on the main thread. A background thread calls Poll every 100 ms from
 * configure until dispose or engine detach. A set of joined rooms, filled by successful join
 * callbacks and drained by quits, lets dispose leave every room still open.
 */
package com.ixtelor.gvoice_flutter

import android.app.Activity
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log

import androidx.annotation.Keep

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine
import com.gcloudsdk.gcloud.voice.IGCloudVoiceNotify

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.util.LinkedHashSet

/**
 * Holds one engine reference per plugin instance. Most SDK-backed methods reply NOT_CONFIGURED
 * while that reference is null. closeMic, closeSpeaker, pause and resume instead reply success and
 * do nothing, so teardown code can call them at any time.
 */
class GvoiceFlutterPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var methodChannel: MethodChannel
    private lateinit var eventChannel: EventChannel
    /**
     * Set by the event channel's onListen and cleared by onCancel. While it is null no Dart side
     * is listening, and sendEvent drops events instead of queuing them.
     */
    private var eventSink: EventChannel.EventSink? = null
    private var activity: Activity? = null
    /**
     * Non-null only once configure has passed init and SetAppInfo. Every later failure inside
     * configure sets it back to null. disposeEngine also clears it.
     */
    private var engine: GCloudVoiceEngine? = null
    /**
     * Event delivery is posted here because an EventSink must be called on the platform main
     * thread, while SDK callbacks may arrive on another thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Rooms the SDK reported as joined, in insertion order and without duplicates. Null or empty
     * names are never stored. quitAllTrackedRooms walks this set when the engine is disposed.
     */
    private val joinedRooms = LinkedHashSet<String>()
    /**
     * Read only by the applyMessageKey log line. Both are assigned before SetAppInfo runs, so a
     * configure that fails later still leaves them holding the new values.
     */
    private var configuredAppId: String = ""
    private var configuredOpenId: String = ""

    /**
     * startPoll creates the poll thread, its handler and the self-rescheduling runnable together,
     * and stopPoll clears all three. All three are null while no polling runs.
     */
    private var pollThread: HandlerThread? = null
    @Volatile
    private var pollHandler: Handler? = null
    private var pollRunnable: Runnable? = null

    @Keep
    private val notifyImpl = object : IGCloudVoiceNotify {
        override fun OnApplyMessageKey(code: Int) {
            // The SDK's own success code (12289) is reported to Dart as 0.
            val codeInt = if (code == 12289) 0 else code
            // rawCode keeps the unmapped value. Example: 12289 arrives in Dart as code 0 with
            // rawCode 12289, and any other value appears unchanged in both fields.
            sendEvent(
                mapOf(
                    "event" to "onApplyMessageKey",
                    "code" to codeInt,
                    "rawCode" to code
                )
            )
        }

        override fun OnQuitRoom(code: Int, roomName: String?) {
            // The SDK's own success code (8198) is reported to Dart as 0.
            val codeInt = if (code == 8198) 0 else code
            // The room is untracked whatever the code, so a failed quit still removes it from
            // joinedRooms.
            untrackJoinRoom(roomName)
            sendEvent(
                mapOf(
                    "event" to "onQuitRoom",
                    "code" to codeInt,
                    "rawCode" to code,
                    "roomName" to roomName
                )
            )
        }

        override fun OnReportPlayer(code: Int, info: String?) {
            // Hex form for the log only. Example: 24577 becomes "0x6001".
            val errHex = String.format("0x%x", code)
            val msg = info ?: ""
            // The hint labels only the log line. The event sent to Dart carries the raw code, not
            // this text.
            val hint = when (code) {
                24577 -> "GV_ON_REPORT_SUCC (0x6001, 举报成功)"
                24582 -> "GV_ON_REPORT_SUCC_SELF (0x6006, 自举报成功)"
                24578 -> "GV_ON_DATA_ERROR (0x6002)"
                24581 -> "GV_ON_KEY_DELECTED (0x6005, MessageKey 已失效)"
                12293 -> "GV_ON_UPLOAD_RECORD_DONE (0x3005, 上传完成中间事件)"
                12294 -> "GV_ON_UPLOAD_RECORD_ERROR (0x3006, 录音证据上传失败；检查 cos bucket / authkey 配置)"
                12300 -> "GCLOUD_VOICE_NOTHING_TO_REPORT (0x300C, buffer 内无对方语音数据)"
                0 -> "ACCEPTED (legacy 归一化成功)"
                else -> "see GVoiceErrno.h"
            }
            // For 24577, 24582 and 0 only the info length is logged. Any other code also appends
            // the full info text. Example: code 24578 with info "x" ends in "infoLen=1 info=x".
            val short = "OnReportPlayer code=$code ($errHex) hint=$hint " +
                if (code == 24577
                    || code == 24582
                    || code == 0) "infoLen=${msg.length}"
                else "infoLen=${msg.length} info=$msg"
            Log.i(TAG, short)
            // Unlike the join and quit events, this code is not normalized. "info" is never null
            // because msg falls back to "".
            sendEvent(
                mapOf(
                    "event" to "onReportPlayer",
                    "code" to code,
                    "info" to msg
                )
            )
        }

        override fun OnDownloadFile(code: Int, filePath: String?, fileId: String?) {}
        override fun OnEnableMagicVoice(code: Int, voiceType: String?, enabled: Boolean) {}
        override fun OnEnableRecvMagicVoice(code: Int, enabled: Boolean) {}

        // Null room names are sent as "", so Dart always receives a string here.
        override fun OnEnableTranslate(code: Int, roomName: String?, transType: Int) {
            sendEvent(
                mapOf(
                    "event" to "onEnableTranslate",
                    "code" to code,
                    "roomName" to (roomName ?: ""),
                    "transType" to transType
                )
            )
        }

        override fun OnEvent(deviceEvent: Int, info: String?) {
            sendEvent(
                mapOf(
                    "event" to "onDeviceEvent",
                    "deviceEvent" to deviceEvent,
                    "info" to (info ?: "")
                )
            )
        }

        // Returns 0 and leaves the out arrays untouched, as OnGetPcmData below also does.
        override fun OnGetEncodeData(data: CharArray?, length: Int, outLength: IntArray?): Int = 0

        override fun OnGetPcmData(
            data: CharArray?, length: Int,
            outLength: IntArray?, outSampleRate: IntArray?, outChannels: IntArray?, outBits: IntArray?
        ): Int = 0

        override fun OnJoinRoom(code: Int, roomName: String?, memberID: Int) {
            // The SDK's own success code (8193) is reported to Dart as 0.
            val codeInt = if (code == 8193) 0 else code
            // Only a successful join is tracked. A failed join never enters joinedRooms, so
            // dispose does not try to quit it.
            if (codeInt == 0) {
                trackJoinRoom(roomName)
            }
            // roomName is passed as it arrives, so Dart can receive null here, unlike the events
            // that substitute "".
            sendEvent(
                mapOf(
                    "event" to "onJoinRoom",
                    "code" to codeInt,
                    "rawCode" to code,
                    "roomName" to roomName,
                    "memberID" to memberID
                )
            )
        }

        override fun OnKwsHandler(code: Int, info: String?) {}
        override fun OnMagicVoiceMsg(code: Int, info: String?) {}

        override fun OnMemberVoice(roomName: String?, memberID: Int, status: Int) {}
        override fun OnMicState(state: Int) {}
        override fun OnPcmPlayEnd() {}
        override fun OnPlayBGMEnd() {}
        override fun OnPlayRecordedFile(code: Int, filePath: String?) {}
        override fun OnPlayingData(data: CharArray?, length: Int) {}

        override fun OnRSTS(
            code: Int,
            srcLang: Int,
            targetLang: Int,
            srcText: String?,
            targetText: String?,
            targetFileId: String?,
            dur: Int,
            extra: String?
        ) {
            // Only logs, at warn level, the texts, file id, duration and calling thread name. No
            // event reaches Dart for this callback.
            Log.w(
                TAG,
                "OnRSTS (stub): code=$code srcLang=$srcLang targetLang=$targetLang " +
                    "srcText='${srcText ?: ""}' targetText='${targetText ?: ""}' " +
                    "targetFileID='${targetFileId ?: ""}' dur=$dur " +
                    "thread=${Thread.currentThread().name}"
            )
        }

        override fun OnRSTSSpeechToSpeech(
            code: Int, srcLang: Int, targetLang: Int, srcText: String?, targetText: String?,
            targetFileId: String?, dur: Int, extra: String?
        ) {}
        override fun OnRSTSSpeechToText(
            code: Int, srcLang: Int, targetLang: Int, srcText: String?, targetText: String?, dur: Int, extra: String?
        ) {}
        override fun OnRSTSSubtitle(
            code: Int, srcLang: Int, targetLang: Int, srcText: String?, targetText: String?
        ) {
            // Subtitle text fields default to "" so the Dart map never holds null strings.
            sendEvent(
                mapOf(
                    "event" to "onRSTSSubtitle",
                    "code" to code,
                    "srcLang" to srcLang,
                    "targetLang" to targetLang,
                    "srcText" to (srcText ?: ""),
                    "targetText" to (targetText ?: "")
                )
            )
        }

        override fun OnRealTimeTranslateText(
            roomName: String?,
            memberID: Int,
            sessionID: String?,
            seq: Int,
            text: String?
        ) {
            // Null strings become "" and seq is passed through unchanged, leaving any ordering of
            // partial texts to the Dart side.
            sendEvent(
                mapOf(
                    "event" to "onRealTimeTranslateText",
                    "roomName" to (roomName ?: ""),
                    "memberID" to memberID,
                    "sessionID" to (sessionID ?: ""),
                    "seq" to seq,
                    "text" to (text ?: "")
                )
            )
        }

        override fun OnRecordKaraokeDone(code: Int) {}
        override fun OnRecording(data: CharArray?, length: Int) {}

        override fun OnRoleChanged(code: Int, roomName: String?, memberID: Int, role: Int) {}

        override fun OnRoomMemberInfo(code: Int, roomName: String?, memberID: Int, openId: String?) {
            // roomName and openId are passed as they arrive and may be null in the Dart map.
            sendEvent(
                mapOf(
                    "event" to "onRoomMemberInfo",
                    "code" to code,
                    "roomName" to roomName,
                    "memberID" to memberID,
                    "openId" to openId
                )
            )
        }

        override fun OnSTTReport(code: Int, transText: String?, openId: String?, fileId: String?) {
            // take(8) keeps at most the first 8 characters, returns shorter ids whole and leaves
            // null as null. Only this short form is logged, while the event carries the full
            // openId.
            val openIdShort = openId?.take(8)
            val textLen = transText?.length ?: 0
            Log.i(
                TAG,
                "OnSTTReport: code=$code openId=$openIdShort fileId=$fileId textLen=$textLen"
            )
            sendEvent(
                mapOf(
                    "event" to "onSttReport",
                    "code" to code,
                    "transText" to (transText ?: ""),
                    "openId" to (openId ?: ""),
                    "fileId" to (fileId ?: "")
                )
            )
        }
        override fun OnSentenceEnd() {}

        override fun OnSpeechFileToText(code: Int, fileId: String?, text: String?, language: Int) {}
        override fun OnSpeechFileTranslate(
            code: Int, fileId: String?, text: String?, translatedText: String?, language: Int
        ) {}
        override fun OnSpeechToText(code: Int, fileId: String?, text: String?) {}
        override fun OnSpeechTranslate(
            code: Int, fileId: String?, text: String?, translatedText: String?, language: Int
        ) {}

        override fun OnStatusUpdate(
            code: Int,
            roomName: String?,
            memberID: Int
        ) {
            sendEvent(
                mapOf(
                    "event" to "onStatusUpdate",
                    "code" to code,
                    "roomName" to roomName,
                    "memberID" to memberID
                )
            )
        }

        override fun OnStreamSpeechToIntermediateText(rawText: String?) {
            val text = rawText ?: ""
            // Empty text is not logged but is still sent, with "" as its text.
            if (text.isNotEmpty()) {
                Log.i(TAG, "OnStreamSpeechToIntermediateText textLen=${text.length}")
            }
            sendEvent(
                mapOf(
                    "event" to "onStreamSpeechToIntermediateText",
                    "text" to text
                )
            )
        }

        override fun OnStreamSpeechToText(
            code: Int, error: Int, rawResult: String?, voicePath: String?
        ) {
            val text = rawResult ?: ""
            // The code is logged in decimal and lowercase hex. Example: 12300 logs as "code=12300
            // (0x300c)".
            Log.i(TAG, "OnStreamSpeechToText code=$code (0x${code.toString(16)}) error=$error textLen=${text.length}")
            sendEvent(
                mapOf(
                    "event" to "onStreamSpeechToText",
                    "code" to code,
                    "error" to error,
                    "result" to text,
                    "voicePath" to (voicePath ?: "")
                )
            )
        }

        override fun OnTextToSpeech(code: Int, text: String?, language: Int, fileId: String?) {}
        override fun OnTextToSpeechFile(
            code: Int, text: String?, language: Int, filePath: String?
        ) {}
        override fun OnTextToStreamSpeech(code: Int, text: String?, language: Int) {}
        override fun OnTextTranslate(
            code: Int, srcLang: Int, srcText: String?, targetLang: Int, targetText: String?
        ) {}

        override fun OnUploadFile(code: Int, filePath: String?, fileId: String?) {}

        override fun OnUserRndPcm(
            openId: String?, memberID: Int, sampleRate: Int, data: CharArray?, length: Int
        ) {}

        // Of the three OnMemberVoice overloads, only the four-argument form with openId below
        // sends onMemberVoice. The array form and the three-argument form are ignored.
        override fun OnMemberVoice(members: IntArray?, count: Int) {}

        override fun OnMemberVoice(roomName: String?, openId: String?, memberID: Int, status: Int) {
            sendEvent(
                mapOf(
                    "event" to "onMemberVoice",
                    "roomName" to roomName,
                    "openId" to openId,
                    "memberID" to memberID,
                    "status" to status
                )
            )
        }
    }

    /**
     * The channel names must match the Dart side exactly. The event sink is captured only when
     * Dart starts listening, so events raised before that are dropped.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = MethodChannel(binding.binaryMessenger, "modi/gvoice_room")
        methodChannel.setMethodCallHandler(this)
        eventChannel = EventChannel(binding.binaryMessenger, "modi/gvoice_room_events")
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, events: EventChannel.EventSink?) {
                eventSink = events
            }

            override fun onCancel(args: Any?) {
                eventSink = null
            }
        })
    }

    /**
     * Unregisters both handlers and stops polling. The engine reference and joinedRooms stay as
     * they are, because only disposeEngine quits rooms.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
        stopPoll()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // configure is the only reader. It needs this activity for init and replies NO_ACTIVITY
        // while the field is null, for example between a configuration-change detach and the
        // reattach.
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Absent arguments fall back to fixed defaults per key, mostly false, 0, "" or a 10000 ms
        // timeout. An unknown method name replies notImplemented.
        when (call.method) {
            "configure" -> {
                // orEmpty turns absent values into "", so configure always receives strings and
                // leaves validation to SetAppInfo.
                val appId = call.argument<String>("appId").orEmpty()
                val appKey = call.argument<String>("appKey").orEmpty()
                val openId = call.argument<String>("openId").orEmpty()
                configure(appId, appKey, openId, result)
            }
            "enableReportForAbroad" -> {
                // A call without "enable" counts as false and switches the option off. Failures
                // here are logged but replied as success, because errorOnFailure is false.
                val enabled = call.argument<Boolean>("enable") ?: false
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    settleRc(result, "EnableReportForAbroad", e.EnableReportForAbroad(enabled), false,
                        "enable=$enabled")
                }
            }
            "enableReportALLAbroad" -> {
                val enabled = call.argument<Boolean>("enable") ?: false
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    settleRc(result, "EnableReportALLAbroad", e.EnableReportALLAbroad(enabled), false,
                        "enable=$enabled")
                }
            }
            "setPlayerInfoAbroad" -> {
                // The lists are parallel: openIds[i] is paired with memberIds[i] and langs[i].
                val openIds = call.argument<List<String>>("openIds").orEmpty()
                val members = call.argument<List<Int>>("memberIds").orEmpty()
                val langs = call.argument<List<Int>>("langs").orEmpty()
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else if (openIds.isEmpty()) {
                    result.success(null)
                } else if (openIds.size != members.size || openIds.size != langs.size) {
                    result.error(
                        "PARAM_INVALID",
                        "openIds/memberIds/langs length mismatch (${openIds.size}/${members.size}/${langs.size})",
                        null
                    )
                } else {
                    val rc = e.SetPlayerInfoAbroad(
                        openIds.toTypedArray(),
                        members.toIntArray(),
                        langs.toIntArray(),
                        openIds.size
                    )
                    if (rc != 0) {
                        // Builds one log entry per player and shortens any openId longer than 8
                        // characters. Example: "abcdefghij" with member 7 and lang 1 becomes
                        // "abcdefgh...->7(l=1)".
                        val sample = openIds.indices.joinToString(",") { i ->
                            onIndexSelected(openIds, members, langs, i)
                        }
                        Log.w(TAG, "SetPlayerInfoAbroad rc=$rc count=${openIds.size} [$sample]")
                    }
                    // A non-zero rc is logged twice, with the player sample above and by settleRc,
                    // but Dart still gets success.
                    settleRc(result, "SetPlayerInfoAbroad", rc, false, "count=${openIds.size}")
                }
            }
            "setRsttIntermediateTextEnabled" -> {
                val enable = call.argument<Boolean>("enable") ?: false
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    // Invoke takes an int flag, so true maps to 1 and false to 0. A non-zero
                    // return replies an SDK_RC_ error.
                    val enableFlag = if (enable) 1 else 0
                    Log.i(TAG, "setRsttIntermediateTextEnabled: invoke(22, $enableFlag, 0, null)")
                    val r = e.Invoke(22, enableFlag, 0, null)
                    settleRc(result, "invoke(22)", r, true, "enable=$enable")
                }
            }
            "stopRstsRecording" -> {
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    Log.i(TAG, "stopRstsRecording: ENTER thread=${Thread.currentThread().name}")
                    // rc starts at -1, so if RSTSStopRecording throws, the call is still answered,
                    // with success(-1). The raw rc is the reply value, so Dart must inspect the
                    // number itself.
                    var rc = -1
                    try {
                        rc = e.RSTSStopRecording()
                    } catch (t: Throwable) {
                        Log.e(TAG, "stopRstsRecording: THREW", t)
                    }
                    Log.i(TAG, "stopRstsRecording: RETURN rc=$rc")
                    result.success(rc)
                }
            }
            "enableMultiRoom" -> {
                val enabled = call.argument<Boolean>("enable") ?: false
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    // Failure replies an error, unlike the report switches above.
                    settleRc(result, "EnableMultiRoom", e.EnableMultiRoom(enabled), true, "enable=$enabled")
                }
            }
            "joinTeamRoom" -> {
                val roomName = call.argument<String>("roomName").orEmpty()
                // The timeout defaults to 10000 ms, the same fallback used by most timed calls
                // here.
                val timeoutMs = call.argument<Int>("timeoutMs") ?: 10000
                joinTeamRoom(roomName, timeoutMs, result)
            }
            "joinTeamRoomWithToken" -> {
                val roomName = call.argument<String>("roomName").orEmpty()
                val token = call.argument<String>("token").orEmpty()
                // "timestamp" is read as an Int, and an absent value is passed to the SDK as 0.
                val currentTime = call.argument<Int>("timestamp") ?: 0
                val timeoutMs = call.argument<Int>("timeoutMs") ?: 10000
                joinTeamRoomWithToken(roomName, token, currentTime, timeoutMs, result)
            }
            "joinNationalRoomWithToken" -> {
                val roomName = call.argument<String>("roomName").orEmpty()
                // An absent "role" defaults to 2 and is passed unchanged as the member type.
                val memberType = call.argument<Int>("role") ?: 2
                val token = call.argument<String>("token").orEmpty()
                val currentTime = call.argument<Int>("timestamp") ?: 0
                val timeoutMs = call.argument<Int>("timeoutMs") ?: 10000
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    // The room enters joinedRooms only if OnJoinRoom later reports success. This
                    // reply reflects only the synchronous return code.
                    settleRc(result, "JoinNationalRoom_Token",
                        e.JoinNationalRoom_Token(
                            roomName,
                            memberType,
                            token,
                            currentTime,
                            timeoutMs
                        ),
                        true,
                        "roomName=$roomName role=$memberType timestamp=$currentTime timeoutMs=$timeoutMs")
                }
            }
            "leaveTeamRoom" -> {
                val roomName = call.argument<String>("roomName").orEmpty()
                val timeoutMs = call.argument<Int>("timeoutMs") ?: 10000
                leaveTeamRoom(roomName, timeoutMs, result)
            }
            "openMic" -> {
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    settleRc(result, "OpenMic", e.OpenMic(), true)
                }
            }
            "closeMic" -> {
                val e = engine
                if (e == null) {
                    // With no engine, closing is a success and does nothing, matching
                    // closeSpeaker, pause and resume.
                    result.success(null)
                } else {
                    settleRc(result, "CloseMic", e.CloseMic(), false)
                }
            }
            "openSpeaker" -> {
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    settleRc(result, "OpenSpeaker", e.OpenSpeaker(), true)
                }
            }
            "closeSpeaker" -> {
                val e = engine
                if (e == null) {
                    result.success(null)
                } else {
                    settleRc(result, "CloseSpeaker", e.CloseSpeaker(), false)
                }
            }
            "applyMessageKey" -> {
                val timeoutMs = call.argument<Int>("timeoutMs") ?: 10000
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    // Logs the stored appId and openId beside the timeout, before and after the
                    // native call.
                    Log.i(TAG, "ApplyMessageKey sdk.native: ApplyMessageKey(timeoutMs=$timeoutMs) configuredAppId=$configuredAppId configuredOpenId=$configuredOpenId")
                    val rc = e.ApplyMessageKey(timeoutMs)
                    Log.i(TAG, "ApplyMessageKey sdk.native: sync rc=$rc")
                    settleRc(result, "ApplyMessageKey", rc, true, "timeoutMs=$timeoutMs")
                }
            }
            "applyMessageKeyWithToken" -> {
                val token = call.argument<String>("token").orEmpty()
                val currentTime = call.argument<Int>("timestamp") ?: 0
                val timeoutMs = call.argument<Int>("timeoutMs") ?: 10000
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    // The failure message carries only the token length, never the token itself.
                    settleRc(result, "ApplyMessageKey_Token",
                        e.ApplyMessageKey_Token(token, currentTime, timeoutMs),
                        true,
                        "timestamp=$currentTime timeoutMs=$timeoutMs tokenLen=${token.length}")
                }
            }
            "enableTranslate" -> {
                val roomName = call.argument<String>("roomName").orEmpty()
                val enable = call.argument<Boolean>("enable") ?: false
                // myLang defaults to 1 and transType to 3. SDK failures are logged but replied as
                // success.
                val myLang = call.argument<Int>("myLang") ?: 1
                val transType = call.argument<Int>("transType") ?: 3
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    settleRc(result, "EnableTranslate",
                        e.EnableTranslate(roomName, enable, myLang, transType),
                        false,
                        "roomName=$roomName enable=$enable myLang=$myLang transType=$transType")
                }
            }
            "setVoiceMode" -> {
                val mode = call.argument<Int>("mode") ?: 0
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    // The mode value is passed through without range checks. configure already
                    // sets mode 0 once.
                    settleRc(result, "SetMode", e.SetMode(mode), true, "mode=$mode")
                }
            }
            "enableRoomMicrophone" -> {
                val roomName = call.argument<String>("roomName").orEmpty()
                val enable = call.argument<Boolean>("enable") ?: false
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    settleRc(result, "EnableRoomMicrophone",
                        e.EnableRoomMicrophone(roomName, enable),
                        false,
                        "roomName=$roomName enable=$enable")
                }
            }
            "forbidMemberVoice" -> {
                // An absent memberID becomes 0 and is still sent to the SDK.
                val memberID = call.argument<Int>("memberID") ?: 0
                val forbid = call.argument<Boolean>("forbid") ?: false
                val roomName = call.argument<String>("roomName").orEmpty()
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    settleRc(result, "ForbidMemberVoice",
                        e.ForbidMemberVoice(memberID, forbid, roomName),
                        false,
                        "memberID=$memberID forbid=$forbid roomName=$roomName")
                }
            }
            "forbidUseIdVoice" -> {
                val openId = call.argument<String>("openId").orEmpty()
                val forbid = call.argument<Boolean>("forbid") ?: false
                val roomName = call.argument<String>("roomName").orEmpty()
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    settleRc(result, "ForbidUseIDVoice",
                        e.ForbidUseIDVoice(openId, forbid, roomName),
                        false,
                        "openId=$openId forbid=$forbid roomName=$roomName")
                }
            }
            "setVolumeForUseId" -> {
                val roomName = call.argument<String>("roomName").orEmpty()
                val openId = call.argument<String>("openId").orEmpty()
                // An absent volume becomes 0. A failure replies an error, unlike the forbid calls
                // above.
                val volume = call.argument<Int>("volume") ?: 0
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    settleRc(result, "SetVolumeForUseID",
                        e.SetVolumeForUseID(roomName, openId, volume),
                        true,
                        "roomName=$roomName openId=$openId volume=$volume")
                }
            }
            "pause" -> {
                val e = engine
                if (e == null) {
                    result.success(null)
                } else {
                    settleRc(result, "Pause", e.Pause(), false)
                }
            }
            "resume" -> {
                val e = engine
                if (e == null) {
                    result.success(null)
                } else {
                    settleRc(result, "Resume", e.Resume(), false)
                }
            }
            "reportPlayer" -> {
                val idList = call.argument<List<String>>("openIds").orEmpty()
                val info = call.argument<String>("info").orEmpty()
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else if (idList.isEmpty()) {
                    // Here an empty list is rejected, unlike setPlayerInfoAbroad, where it is a
                    // silent success.
                    result.error("PARAM_INVALID", "openIds must not be empty", null)
                } else {
                    val arr = idList.toTypedArray()
                    val preview = idList.joinToString(",") { if (it.length > 8) it.substring(0, 8) + "..." else it }
                    val rc = e.ReportPlayer(arr, arr.size, info)
                    // The info text is added to the log only when the call failed and the text is
                    // at most 512 characters. Otherwise only its length appears.
                    Log.i(TAG, "ReportPlayer rc=$rc count=${arr.size} targets=[$preview] infoLen=${info.length}" +
                            (if (rc != 0 && info.length <= 512) " info=$info" else ""))
                    settleRc(result, "ReportPlayer", rc, true,
                        "count=${arr.size} infoLen=${info.length}")
                }
            }
            "enableRSTSSubtitle" -> {
                val enable = call.argument<Boolean>("enable") ?: false
                val srcLang = call.argument<Int>("srcLang") ?: 0
                // An absent list becomes a single 0 entry. An explicit empty list is passed
                // through with a count of 0.
                val targetLangs = call.argument<List<Int>>("targetLangs") ?: listOf(0)
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    val rc = e.EnableRSTSSubtitle(
                        enable,
                        srcLang,
                        targetLangs.toIntArray(),
                        targetLangs.size
                    )
                    settleRc(result, "EnableRSTSSubtitle", rc, false,
                        "enable=$enable srcLang=$srcLang targetLangs=$targetLangs")
                }
            }
            "startRstsSpeechToText" -> {
                val srcLang = call.argument<Int>("srcLang") ?: 0
                // An absent list becomes a single entry equal to srcLang. An explicit empty list
                // is rejected before the SDK call.
                val targetLangs = call.argument<List<Int>>("targetLangs") ?: listOf(srcLang)
                val timeoutMs = call.argument<Int>("timeoutMs") ?: 10000
                val recordFilePath = call.argument<String>("recordFilePath") ?: ""
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else if (targetLangs.isEmpty()) {
                    result.error("PARAM_INVALID", "targetLangs must not be empty", null)
                } else {
                    Log.i(
                        TAG,
                        "startRstsSpeechToText: ENTER thread=${Thread.currentThread().name} " +
                            "srcLang=$srcLang targetLangs=$targetLangs timeoutMs=$timeoutMs " +
                            "recordFilePath='$recordFilePath'"
                    )
                    val rc = e.RSTSSpeechToText(
                        srcLang,
                        targetLangs.toIntArray(),
                        targetLangs.size,
                        timeoutMs,
                        recordFilePath
                    )
                    Log.i(TAG, "startRstsSpeechToText: RETURN rc=$rc")
                    // The raw rc is always replied as success, never as an error.
                    result.success(rc)
                }
            }
            "startRsttRecording" -> {
                val filePath = call.argument<String>("filePath").orEmpty()
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    Log.i(TAG, "startRsttRecording: ENTER thread=${Thread.currentThread().name} filePath=$filePath")
                    // StartRecording and StopRecording below also reply their rc as a plain value.
                    val rc = e.StartRecording(filePath)
                    Log.i(TAG, "startRsttRecording: RETURN rc=$rc")
                    result.success(rc)
                }
            }
            "stopRsttRecording" -> {
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    Log.i(TAG, "stopRsttRecording: ENTER thread=${Thread.currentThread().name}")
                    val rc = e.StopRecording()
                    Log.i(TAG, "stopRsttRecording: RETURN rc=$rc")
                    result.success(rc)
                }
            }
            "speechToTextWithToken" -> {
                val fileId = call.argument<String>("fileId").orEmpty()
                val token = call.argument<String>("token").orEmpty()
                val currentTime = call.argument<Int>("timestamp") ?: 0
                // Defaults to a 60000 ms timeout, longer than the 10000 ms used by the other
                // calls, and to language 1.
                val timeoutMs = call.argument<Int>("timeoutMs") ?: 60000
                val language = call.argument<Int>("language") ?: 1
                val e = engine
                if (e == null) {
                    result.error("NOT_CONFIGURED", "Call configure first", null)
                } else {
                    settleRc(result, "SpeechToText_Token",
                        e.SpeechToText_Token(fileId, token, currentTime, timeoutMs, language),
                        true,
                        "fileId=$fileId timestamp=$currentTime timeoutMs=$timeoutMs language=$language")
                }
            }
            "isEngineConfigured" -> {
                // Reports only whether configure left an engine reference in place. It does not
                // ask the SDK about its state.
                result.success(engine != null)
            }
            "hardReset" -> {
                hardResetEngine()
                result.success(null)
            }
            "dispose" -> {
                disposeEngine()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Runs init with the application context and activity, then SetAppInfo, Init and SetNotify.
     * Any non-zero return stops the sequence with its own error code. Polling and SetMode(0) run
     * only after all four succeed. A repeated call runs the whole sequence again on whatever
     * getInstance returns.
     */
    private fun configure(appId: String, appKey: String, openId: String, result: Result) {
        try {
            val act = activity
            if (act == null) {
                result.error("NO_ACTIVITY", "Activity not available", null)
                return
            }
            val appCtx = act.applicationContext
            val e = GCloudVoiceEngine.getInstance()
            val initRc = e.init(appCtx, act)
            if (initRc != 0) {
                result.error("INIT_FAILED", "GCloudVoiceEngine.init returned $initRc", null)
                return
            }
            // Assigned before the later steps, and each later failure branch clears it again. A
            // reply other than success therefore always leaves engine null.
            engine = e

            configuredAppId = appId
            configuredOpenId = openId

            // run blocks only scope each rc. Their return exits configure itself.
            run {
                val rc = e.SetAppInfo(appId, appKey, openId)
                if (rc != 0) {
                    engine = null
                    result.error(
                        "SETAPPINFO_FAILED",
                        "SetAppInfo rc=$rc (appId.len=${appId.length} appKey.len=${appKey.length} openId.len=${openId.length})",
                        null
                    )
                    return
                }
            }

            // SetServerInfo is not called; the SDK uses its default region.
            Log.i(TAG, "CN edition: skip SetServerInfo (SDK self-default region)")

            run {
                val rc = e.Init()
                if (rc != 0) {
                    engine = null
                    result.error("ENGINE_INIT_FAILED", "Init rc=$rc", null)
                    return
                }
            }

            run {
                val rc = e.SetNotify(notifyImpl)
                if (rc != 0) {
                    engine = null
                    result.error("SETNOTIFY_FAILED", "SetNotify rc=$rc", null)
                    return
                }
            }

            // startPoll first stops any earlier poll thread, so repeated configure calls keep a
            // single poller. The return value of SetMode is not checked.
            startPoll()
            e.SetMode(0)
            result.success(null)
        } catch (ex: Exception) {
            // Exceptions from any step, including getInstance or init, clear the engine and reply
            // CONFIGURE_FAILED with the exception message.
            engine = null
            result.error("CONFIGURE_FAILED", ex.message, null)
        }
    }

    private fun disposeEngine() {
        // Rooms are quit first because quitAllTrackedRooms returns at once when engine is null.
        // Clearing engine before this would skip every quit.
        quitAllTrackedRooms()
        stopPoll()
        // Only the reference is dropped; the native engine itself is not shut down here.
        engine = null
    }

    /** Currently the same as [disposeEngine]. */
    private fun hardResetEngine() {
        disposeEngine()
    }

    private fun joinTeamRoom(roomName: String, timeoutMs: Int, result: Result) {
        val e = engine
        if (e == null) {
            result.error("NOT_CONFIGURED", "Call configure first", null)
            return
        }
        // The room is tracked once OnJoinRoom reports success.
        val rc = e.JoinTeamRoom(roomName, timeoutMs)
        // A failed join replies an SDK_RC_ error. Success means only that the request was
        // accepted.
        settleRc(result, "JoinTeamRoom", rc, true, "roomName=$roomName timeoutMs=$timeoutMs")
    }

    private fun joinTeamRoomWithToken(
        roomName: String,
        token: String,
        currentTime: Int,
        timeoutMs: Int,
        result: Result
    ) {
        val e = engine
        if (e == null) {
            result.error("NOT_CONFIGURED", "Call configure first", null)
            return
        }
        // The suppression silences the deprecation warning for this one call only.
        val rc = @Suppress("DEPRECATION") e.JoinTeamRoom_Token(roomName, token, currentTime, timeoutMs)
        settleRc(result, "JoinTeamRoom_Token", rc, true,
            "roomName=$roomName timestamp=$currentTime timeoutMs=$timeoutMs")
    }

    private fun leaveTeamRoom(roomName: String, timeoutMs: Int, result: Result) {
        val e = engine
        if (e == null) {
            // Even without an engine, the room is dropped from joinedRooms before the
            // NOT_CONFIGURED error.
            untrackJoinRoom(roomName)
            result.error("NOT_CONFIGURED", "Call configure first", null)
            return
        }
        val rc = e.QuitRoom(roomName, timeoutMs)
        // A QuitRoom failure replies success, and the room is untracked afterwards in every case.
        // A later OnQuitRoom removes it again, which leaves the set unchanged.
        settleRc(result, "QuitRoom", rc, false, "roomName=$roomName timeoutMs=$timeoutMs")
        untrackJoinRoom(roomName)
    }

    private fun quitAllTrackedRooms() {
        val e = engine ?: return
        // Iterates a snapshot, so callbacks removing rooms from joinedRooms cannot disturb the
        // loop. Each room gets a 10000 ms timeout. A failure or exception for one room is logged,
        // and the loop moves on to the next.
        for (room in synchronized(joinedRooms) { joinedRooms.toList() }) {
            try {
                val r = e.QuitRoom(room, 10000)
                if (r != 0) {
                    Log.w(TAG, "quitAllTrackedRooms: QuitRoom rc=$r room=$room")
                }
            } catch (t: Throwable) {
                Log.w(TAG, "quitAllTrackedRooms: QuitRoom threw room=$room", t)
            }
        }
        // Cleared whatever the individual quit results were, so no room is retried.
        synchronized(joinedRooms) { joinedRooms.clear() }
    }

    // rc == 0 replies success; any other rc is logged and replies an error
    // when errorOnFailure is set, success otherwise.
    private fun settleRc(
        result: Result,
        apiName: String,
        rc: Int,
        errorOnFailure: Boolean,
        detailSuffix: String = ""
    ) {
        // Example: OpenMic returning 5 with errorOnFailure true replies error "SDK_RC_5" with
        // message "GVoice OpenMic: rc=5". With false it logs the same message and replies success.
        if (rc == 0) {
            result.success(null)
            return
        }
        // Example: JoinTeamRoom rc 5 with suffix "roomName=a timeoutMs=10000" gives "GVoice
        // JoinTeamRoom: rc=5 (roomName=a timeoutMs=10000)".
        val ctx = if (detailSuffix.isEmpty()) "" else " ($detailSuffix)"
        val msg = "GVoice $apiName: rc=$rc$ctx"
        Log.w(TAG, msg)
        if (errorOnFailure) {
            result.error("SDK_RC_$rc", msg, null)
            return
        }
        result.success(null)
    }

    private fun trackJoinRoom(roomName: String?) {
        // Null and empty names are ignored, so joinedRooms never holds an empty entry. Adding a
        // room already present leaves the set unchanged.
        if (roomName.isNullOrEmpty()) return
        synchronized(joinedRooms) { joinedRooms.add(roomName) }
    }

    private fun untrackJoinRoom(roomName: String?) {
        // Removing a name that is not tracked does nothing.
        if (roomName.isNullOrEmpty()) return
        synchronized(joinedRooms) { joinedRooms.remove(roomName) }
    }

    private fun startPoll() {
        stopPoll()
        // A fresh HandlerThread is started on every call, after stopPoll has quit any earlier one.
        val t = HandlerThread("gvoice-poll").apply { start() }
        val h = Handler(t.looper)
        pollThread = t
        pollHandler = h
        Log.i(TAG, "startPoll: worker thread started name=${t.name} tid=${t.threadId}")
        val r = object : Runnable {
            // Each run calls Poll once and schedules itself again 100 ms later. A null engine
            // skips Poll but keeps the loop scheduled. An exception from Poll is logged and does
            // not stop the loop.
            override fun run() {
                try {
                    engine?.Poll()
                } catch (e: Throwable) {
                    Log.e(TAG, "Poll: THREW", e)
                }
                // Reposts onto its own handler h only while the field still holds h. Once stopPoll
                // clears or replaces pollHandler, this does nothing and the loop ends.
                if (pollHandler === h) h.postDelayed(this, 100L)
            }
        }
        pollRunnable = r
        h.post(r)
    }

    private fun stopPoll() {
        // removeCallbacks drops the pending delayed run. quitSafely then lets messages already due
        // finish before the looper ends.
        pollRunnable?.let { pollHandler?.removeCallbacks(it) }
        pollRunnable = null
        pollHandler = null
        val t = pollThread
        pollThread = null
        if (t != null) {
            // quitSafely returns false when the thread's looper is no longer available. That
            // result is only logged.
            val ok = t.quitSafely()
            Log.i(TAG, "stopPoll: quitSafely=$ok thread=${t.name}")
        }
    }

    /**
     * Callable from any thread. The payload is always delivered on the main thread, and its
     * "event" key, or "unknown", names it in the logs.
     */
    private fun sendEvent(payload: Map<String, Any?>) {
        val event = payload["event"] as? String ?: "unknown"
        // This early check only logs. The event is still posted, and if a listener attaches before
        // the post runs, the event is delivered.
        if (eventSink == null) {
            Log.w(TAG, "sendEvent: eventSink is null, dropping event=$event")
        }
        mainHandler.post {
            // The sink is read again on the main thread, where it may have changed.
            val sink = eventSink
            if (sink == null) {
                Log.w(TAG, "sendEvent(posted): eventSink is null, dropping event=$event")
                return@post
            }
            try {
                // Exceptions from the sink are logged and not rethrown, so a failing delivery does
                // not affect later events.
                sink.success(payload)
            } catch (t: Throwable) {
                Log.e(TAG, "sendEvent(posted): THREW event=$event", t)
            }
        }
    }

    companion object {
        /** One setPlayerInfoAbroad log entry: openIds[i] (cut to 8 characters), memberIds[i] and langs[i]. */
        @JvmStatic
        fun onIndexSelected(openIds: List<*>, members: List<*>, langs: List<*>, index: Int?): String {
            val i = index!!
            val oid = openIds[i] as String
            val openIdShort = if (oid.length > 8) oid.substring(0, 8) + "..." else oid
            return "$openIdShort->${members[i]}(l=${langs[i]})"
        }

        /**
         * Tag shared by every log line in this class.
         */
        const val TAG = "GvoiceFlutter"

        const val GVOICE_SERVER_URL = "udp://sg.voice.gcloudcs.com:8700"
    }
}
