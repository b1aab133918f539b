/*
 * Packs many small callbacks into one Runnable. The constructor stores an integer kind and two
 * untyped values, and run() casts them to the types that kind expects and calls the matching
 * private handler. Some kinds chain by posting new DispatchTask instances: kind 2 posts kind 1 on
 * a Handler, kind 19 schedules kind 20 as a timeout, and kind 8 runs another DispatchTask under a
 * lock. The largest handler, kind 13, takes RTSP message lines. It answers server requests with
 * 405, and for responses it matches the pending request by CSeq and advances the session state.
 */
package app.rtsp.dispatch

import analytics.CloseInfo
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioRouting
import android.media.MediaFormat
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import pigeon.webview.WebCallbackReporter
import capture.CaptureTask
import channel.ChannelHolder
import channel.ChannelRequest
import channel.ChannelStore
import collect.ImmutableList
import collect.MessageLines
import collect.PhoneThermalHelper
import collect.ResponseBuilder
import app.collect.TaggedHolder
import com.syrotro.gcloud.msdk.api.MSDKRet
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet
import common.ParserException
import common.RouteConfig
import app.core.VariantHolder
import encoder.Encoder
import encoder.Frame
import encoder.FrameQueue
import io.flutter.plugin.common.MethodChannel
import app.keyset.KeysetWrapper
import media.AudioRouteHolder
import media.PeriodId
import media.ProtocolError
import app.net.http.RequestHandler
import app.msdk.MsdkLoginPlugin
import player.Player
import player.SyncLock
import recorder.PcmSource
import recorder.RecordState
import render.Renderer
import render.Reporter
import render.Sync
import rtsp.KeepAliveTimer
import rtsp.PlaybackRange
import rtsp.RtpInfoParser
import rtsp.RtspHeaders
import rtsp.RtspParser
import rtsp.RtspSession
import rtsp.SdpParser
import rtsp.UnsupportedTransportError
import stream.BytesEmitter
import stream.StateEmitter
import app.strictmode.FragmentViolationException
import app.datastore.DelegatingAdapter
import text.Joiner
import time.Timing
import app.pridevia.OnceResultCallback
import app.pridevia.PushBridge
import app.pridevia.TpnsPlugin
import tracker.ChannelState
import app.util2.CoreUtils
import kotlin.jvm.internal.Ref
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore

/**
 * Runnable that performs one of several tasks, chosen by [kind], on [target] and [argument].
 */
class DispatchTask(
    val kind: Int,
    val target: Any,
    val argument: Any,
) : Runnable {

    /**
     * Every branch casts target and argument unchecked, so a wrong pairing fails with
     * ClassCastException when the task runs, not when it is built. Any kind not listed, including
     * negatives and values above 21, falls through to the kind 20 handler.
     */
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        when (kind) { 0 -> op0_0((target as VariantHolder), (argument as SyncLock))
        1 -> op1_0((target as AudioRouteHolder), (argument as AudioDeviceInfo))
        2 -> op2_0((target as AudioRouteHolder), (argument as AudioRouting))
        3 -> op3_0((target as ChannelHolder), (argument as ChannelRequest))
        4 -> op4_0((target as FrameQueue), (argument as Frame))
        5 -> op5_0((target as FrameQueue), (argument as Semaphore))
        6 -> op6_0((target as ChannelState), (argument as Uri))
        7 -> op7_0((target as CaptureTask), (argument as CountDownLatch))
        // The argument is itself a DispatchTask, which op8_0 runs synchronously while holding the
        // sync lock.
        8 -> op8_0((target as com.pelronix.embedded.Native.h_2), (argument as DispatchTask))
        9 -> op9_0((target as Reporter), (argument as com.tencent.smtt.sdk.c0_2))
        10 -> op10_0((target as BytesEmitter), (argument as ByteArray))
        11 -> op11_0((target as StateEmitter), (argument as RecordState))
        12 -> op12_0((target as StateEmitter), (argument as Exception))
        // Kind 13 reads target and argument itself, because it needs them as the dispatch object
        // and as the list of message lines.
        13 -> handleRtspResponse()
        14 -> op14_0((target as String), (argument as FragmentViolationException))
        15 -> op15_0((target as MethodChannel.Result), (argument as LinkedHashMap<*, *>))
        16 -> op16_0((target as MsdkLoginPlugin), (argument as MSDKRet))
        17 -> op17_0((target as MsdkLoginPlugin), (argument as MSDKLoginRet))
        18 -> op18_0((target as MsdkLoginPlugin), (argument as MSDKWebViewRet))
        19 -> op19_0((target as WebCallbackReporter), (argument as Map<*, *>))
        21 -> op21_0((target as VariantHolder), (argument as Exception))
        else -> op20_0((target as Ref.BooleanRef), (argument as WebCallbackReporter))
        }
    }

    private fun op0_0(v: VariantHolder, monitor: SyncLock) {
            // Only waits until the current holder of the lock releases it.
            synchronized(monitor) {}
            // Once the lock has been released, the close event is reported through the player
            // owner's analytics for the tracker's current period.
            val player = v.secondary as Player
            val analytics = player.owner.analytics
            analytics.sendEvent(analytics.eventTime(analytics.tracker.current as PeriodId), 1013, CloseInfo(17))
    }

    private fun op21_0(v: VariantHolder, error: Exception) {
        // An audio sink error is reported through the same analytics as the close event of kind 0.
        val analytics = (v.secondary as Player).owner.analytics
        analytics.sendEvent(analytics.eventTime(analytics.tracker.current as PeriodId), 1014, error)
    }

    private fun handleRtspResponse() {
                val dispatch = target as com.tencent.smtt.sdk.c0_2
                @Suppress("UNCHECKED_CAST")
                val response = argument as ImmutableList<String>
            // Pulls the request handler, the pending-request table and the error sink out of the
            // session once, because both branches below use them.
            val session = dispatch.c as RtspSession
            val f = session.handler
            val sessions = session.pending
            val errorSink = session.errors
            val o1 = response[0]
            // A first line that matches the response pattern means the server is answering one of
            // our requests. Anything else is treated as a request sent by the server.
            if (RtspParser.RESPONSE_PATTERN.matcher(o1).matches()) {
                val m = RtspParser.RESPONSE_PATTERN.matcher(response[0])
                CoreUtils.checkArgument(m.matches())
                val status = m.group(1)!!.toInt()
                // The first empty line separates headers from body. For ["RTSP/1.0 200 OK", "CSeq:
                // 3", "", "v=0"], emptyIndex is 2, the header list is ["CSeq: 3"] and the body is
                // built from the lines after index 2. checkArgument rejects a message whose first
                // line is blank or that has no blank line at all.
                val emptyIndex = response.indexOf("")
                CoreUtils.checkArgument(emptyIndex > 0)
                val headerLines = response.subList(1, emptyIndex)
                val headerBuilder = DelegatingAdapter(13)
                headerBuilder.addHeaders(headerLines)
                val headers = RtspHeaders(headerBuilder)
                val payload = Joiner(RtspParser.VERSION, 2).join(response.subList(emptyIndex + 1, response.size))
                // The response must carry CSeq. The !! and toInt run outside the try below, so a
                // missing or non-numeric CSeq does not become a session failure here.
                val header: String = headers.getHeader("CSeq")!!
                val index = header.toInt()
                // A response is matched to its request by CSeq and removed before it is handled.
                // An unknown or repeated CSeq finds nothing and is silently ignored.
                val request = sessions.get(index)
                if (request != null) {
                    sessions.remove(index)
                    val method: Int = request.method
                    try {
                        when (status) {
                            200 -> when (method) {
                                // A 200 answer to method code 10 must carry both Session and
                                // Transport. It moves the session to state 1 and stores the parsed
                                // id and timeout. The state check rejects a session already in
                                // state -1.
                                10 -> {
                                    val e0: String? = headers.getHeader("Session")
                                    val e1: String? = headers.getHeader("Transport")
                                    if (e0 == null || e1 == null) {
                                        throw ParserException.create(null, "Missing mandatory session or transport header")
                                    }
                                    val e2 = RtspParser.parseSession(e0)
                                    CoreUtils.checkState(session.state != -1)
                                    session.state = 1
                                    session.sessionId = (e2.c) as String
                                    session.sessionTimeout = (e2).b
                                    session.startKeepAlive()
                                }
                                6 -> {
                                    val e0: String? = headers.getHeader("Range")
                                    // A missing Range header gives PlaybackRange.NONE. A malformed
                                    // one throws, and the catch at the end turns that into a
                                    // session failure.
                                    val e1: PlaybackRange = if ((e0) == null) {
                                        PlaybackRange.NONE
                                    } else {
                                        PlaybackRange.parse(e0)
                                    }
                                    var e2: MessageLines
                                    // RTP-Info is optional and tolerated when malformed: a parse
                                    // error just yields an empty list, unlike Range.
                                    try {
                                        val e3: String? = headers.getHeader("RTP-Info")
                                        e2 = if ((e3) == null) {
                                            MessageLines.EMPTY
                                        } else {
                                            RtpInfoParser.parse(session.uri, e3)
                                        }
                                    } catch (parser: ParserException) {
                                        e2 = MessageLines.EMPTY
                                    }
                                    val f = ImmutableList.copyOf((e2))
                                    val state: Int = session.state
                                    // This 200 is accepted only from state 1 or 2, and it always
                                    // leaves the session in state 2.
                                    CoreUtils.checkState(state == 1 || state == 2)
                                    session.state = 2
                                    if (session.keepAlive == null) {
                                        // The keep-alive fires at half the session timeout. With a
                                        // sessionTimeout of 60000, postDelayed schedules the first
                                        // run after 30000 ms. It is created only if none exists
                                        // yet, and the started flag keeps it from being posted
                                        // twice.
                                        val timeout = session.sessionTimeout / 2
                                        val g = KeepAliveTimer(session, timeout)
                                        session.keepAlive = g
                                        if (!g.started) {
                                            g.started = true
                                            g.handler.postDelayed(g, timeout)
                                        }
                                    }
                                    session.seekUs = -9223372036854775807L
                                    // The listener receives the range start, converted with
                                    // Timing.toNtp, together with the RTP-Info entries copied into
                                    // an immutable list.
                                    session.listener.onRange(Timing.toNtp((e1).start), f)
                                }
                                // A 200 for these method codes needs no further action.
                                7, 8, 9, 11, 12, 3, 1 -> {
                                }
                                2 -> {
                                    // Method 2 carries the description in the body, so the joined
                                    // payload is parsed as SDP and handed to dispatch together
                                    // with the headers.
                                    val e0 = SdpParser.parse(payload)
                                    dispatch.y(KeysetWrapper(29, headers, e0))
                                }
                                4 -> {
                                    val allowedMethods: String? = headers.getHeader("Public")
                                    val b: ImmutableList<Int> = ImmutableList.copyOf(
                                        RtspParser.parseMethods(allowedMethods)
                                    )
                                    // When a keep-alive already exists, the Public list is not
                                    // acted on, so no new method 2 request is sent.
                                    if (session.keepAlive != null) {
                                    } else {
                                        // An empty method list, including one from a missing
                                        // Public header, counts as method 2 being allowed. Only a
                                        // non-empty list lacking 2 reports an error.
                                        if (!b.isEmpty() && !b.contains(2)) {
                                            errorSink.report("DESCRIBE not supported.", null)
                                        } else {
                                            val uri = session.uri
                                            val sessionId = session.sessionId
                                            // Requests the description with an Accept header of
                                            // application/sdp, using the current URI and session
                                            // id, and sends it through the handler.
                                            val h = PhoneThermalHelper.build(1, arrayOf("Accept", "application/sdp"), null)
                                            val request = f.createRequest(2, sessionId, h, uri)
                                            f.processResponse(request)
                                        }
                                    }
                                }
                                5 -> {
                                    dispatch.A()
                                }
                                else -> {
                                    // Any other method code with status 200 is treated as
                                    // impossible. IllegalStateException is not caught below, so it
                                    // propagates out of run().
                                    throw IllegalStateException()
                                }
                            }
                            301, 302 -> {
                                // A redirect sends the session back to state 0 unless it is
                                // already in state -1.
                                if (session.state != -1) {
                                    session.state = 0
                                }
                                val location: String? = headers.getHeader("Location")
                                if (location == null) {
                                    errorSink.report("Redirection without new location.", null)
                                } else {
                                    val uri = Uri.parse(location)
                                    // The new location replaces the session URI. The connection is
                                    // replaced only when an address can be resolved from it;
                                    // otherwise the old connection stays.
                                    session.uri = uri
                                    val address = RtspParser.resolveAddress(uri)
                                    if (address != null) {
                                        session.connection = address
                                    }
                                    // After a redirect, the describe request is sent again to the
                                    // new URI with the existing session id.
                                    val uri2 = session.uri
                                    val sessionId = session.sessionId
                                    val h = PhoneThermalHelper.build(1, arrayOf("Accept", "application/sdp"), null)
                                    val request = f.createRequest(2, sessionId, h, uri2)
                                    f.processResponse(request)
                                }
                            }
                            401 -> {
                                // Authentication is retried at most once. It needs a connection
                                // and no earlier retry, and any further 401 fails the session.
                                if (session.connection != null && !session.authSent) {
                                    val authHeaders = headers.values.getValueOrEmpty(RtspHeaders.normalize("WWW-Authenticate"))
                                    if (authHeaders.isEmpty()) {
                                        throw ParserException.create(null, "Missing WWW-Authenticate header in a 401 response.")
                                    }
                                    // The last parsed challenge wins, except that the loop stops
                                    // at the first challenge of kind 2. For values of kind 1, 2
                                    // and 1, the middle one is kept.
                                    for (i in 0 until authHeaders.size) {
                                        val challenge = RtspParser.parseChallenge(authHeaders[i] as String)
                                        session.challenge = challenge
                                        if (challenge.kind == 2) {
                                            break
                                        }
                                    }
                                    // The original request is sent again through the handler, and
                                    // authSent is then set so that a second 401 ends in failure.
                                    f.copyHeadersAndSend()
                                    session.authSent = true
                                } else {
                                    RtspSession.fail(session, ProtocolError(RtspParser.statusText(method) + " " + status))
                                }
                            }
                            461 -> {
                                val error = RtspParser.statusText(method) + " " + status
                                // The Transport header comes from our own request, not from the
                                // response. For method 10 without TCP in it, the session fails
                                // with UnsupportedTransportError, which lets callers tell this
                                // case apart from a generic ProtocolError.
                                val transport = request.headers.getHeader("Transport")!!
                                val unsupportedError =
                                    if (method == 10 && !transport.contains("TCP")) {
                                        UnsupportedTransportError(error)
                                    } else {
                                        ProtocolError(error)
                                    }
                                RtspSession.fail(session, unsupportedError)
                            }
                            else -> {
                                // Every other status fails the session with the method's status
                                // text followed by the numeric code.
                                RtspSession.fail(session, ProtocolError(RtspParser.statusText(method) + " " + status))
                            }
                        }
                    } catch (parser: ParserException) {
                        // Parse and argument errors raised while handling a matched response end
                        // the session as a protocol error instead of escaping run().
                        RtspSession.fail(session, ProtocolError((parser)))
                    } catch (arg: IllegalArgumentException) {
                        RtspSession.fail(session, ProtocolError((arg)))
                    }
                }
            } else {
                // The server's request is checked against the request pattern, the method name and
                // the URI. Its headers are parsed only to read the CSeq to echo back.
                val m = RtspParser.REQUEST_PATTERN.matcher(response[0])
                CoreUtils.checkArgument(m.matches())
                val method = m.group(1)!!
                RtspParser.validateMethod(method)
                Uri.parse(m.group(2)!!)
                val emptyIndex = response.indexOf("")
                CoreUtils.checkArgument(emptyIndex > 0)
                val headerLines = response.subList(1, emptyIndex)
                val headerBuilder = DelegatingAdapter(13)
                headerBuilder.addHeaders(headerLines)
                val headers = RtspHeaders(headerBuilder)
                Joiner(RtspParser.VERSION, 2).join(response.subList(emptyIndex + 1, response.size))
                val header: String = headers.getHeader("CSeq")!!
                var index = header.toInt()
                val session = f.extra as RtspSession
                // Every request from the server gets the same answer: 405 with CSeq, agent and
                // session id headers and an empty body.
                val response2 = RequestHandler(
                    405,
                    RtspHeaders(DelegatingAdapter(index, session.agent, session.sessionId)),
                    "",
                )
                val responseHeaders = response2.payload as RtspHeaders
                val code: Int = response2.index
                CoreUtils.checkArgument(responseHeaders.getHeader("CSeq") != null)
                val builder = ResponseBuilder(4)
                // Maps the status code to its reason phrase. A code missing from this table throws
                // IllegalArgumentException, which is not caught here.
                val statusString = when (code) {
                    505 -> "RTSP Version Not Supported"
                    200 -> "OK"
                    301 -> "Move Permanently"
                    302 -> "Move Temporarily"
                    400 -> "Bad Request"
                    401 -> "Unauthorized"
                    404 -> "Not Found"
                    405 -> "Method Not Allowed"
                    454 -> "Session Not Found"
                    455 -> "Method Not Valid In This State"
                    456 -> "Header Field Not Valid"
                    457 -> "Invalid Range"
                    461 -> "Unsupported Transport"
                    500 -> "Internal Server Error"
                    else -> throw IllegalArgumentException()
                }
                builder.add(("RTSP/1.0 " + code) + " " + statusString)
                val values = responseHeaders.values
                // Writes one "name: value" line per value, so a header with two values produces
                // two lines. Locale.US keeps the formatting independent of the device locale.
                for (key in values.map.keys) {
                    val headerValues: ImmutableList<String> = values.getValueOrEmpty(key as String)
                    for (i in 0 until headerValues.size) {
                        val headerValue = headerValues[i]
                        val headerLine: String = String.format(
                            Locale.US,
                            "%s: %s",
                            key,
                            headerValue,
                        )
                        builder.add(headerLine)
                    }
                }
                // The blank line ends the headers, and the body follows it as the last element of
                // the message.
                builder.add("")
                builder.add(response2.extra as String)
                session.writer.write(builder.build())
                // Raises the handler's sequence counter above the server's CSeq. If the server
                // sent CSeq 7 while f.index was 5, f.index becomes 8. A larger current value is
                // kept.
                index += 1
                f.index = Math.max(f.index, index)
            }
    }

    private fun op1_0(v: AudioRouteHolder, routedDevice: AudioDeviceInfo) {
            // Does nothing unless a route listener is registered.
            if (v.routeListener != null) {
                val target = (v.holder as TaggedHolder).target
                val audioLoader = (target) as Owner
                val converter = audioLoader.converter
                // The converter is rebuilt only when the routed device actually changed. A
                // repeated notification for the same device is ignored.
                if (converter != null && routedDevice != converter.device) {
                    converter.device = routedDevice
                    val context2 = converter.context as Context
                    val config = converter.config as RouteConfig
                    val callback = BridgeCallback.create(context2, config, routedDevice)
                    converter.update(callback)
                }
            }
            return
    }

    private fun op2_0(v: AudioRouteHolder, routing: AudioRouting) {
            // A null routed device is ignored. Otherwise the device is handed to a kind 1 task
            // posted on the holder's handler, so the converter update runs on that handler's
            // thread.
            val device = routing.getRoutedDevice()
            if (device != null) {
                val handler = v.handler as Handler
                val r = DispatchTask(1, v, device)
                handler.post(r)
            }
            return
    }

    private fun op3_0(h: ChannelHolder, request: ChannelRequest) {
            val adapter = h.adapter
            val id = request.uri
            // The !! throws if the request's URI has no registered state.
            val result = (adapter.delegate as ChannelStore).registry.states[id]!!
            result.setReady(true)
    }

    private fun op4_0(q: FrameQueue, frame: Frame) {
            // Frames that arrive after the queue is stopped are dropped.
            if (q.stopped) {
            } else {
                q.queue.add(frame)
                // The queue is drained only while bufferIndex is non-negative. Otherwise the frame
                // waits in the queue for a later drain.
                if (q.bufferIndex >= 0) {
                    q.drain()
                }
            }
    }

    private fun op5_0(q: FrameQueue, permits: Semaphore) {
            // The semaphore is stored before draining, so any drain triggered here already sees
            // it.
            q.permits = permits
            if (q.bufferIndex >= 0) {
                q.drain()
            }
    }

    private fun op6_0(t: ChannelState, url: Uri) {
            // Clears ready before opening, so the state is not ready while the open is in
            // progress.
            t.ready = false
            t.open(url)
    }

    private fun op7_0(t: CaptureTask, start: CountDownLatch) {
                var encoder: Encoder? = null
                var stream: PcmSource? = null
                try {
                    // The factory returns the encoder and a MediaFormat as a pair. The PCM source
                    // is built from the config and that format, and recording starts before the
                    // encoder is started.
                    val pair = t.factory().create(t.config, t)
                    stream = PcmSource(t.config, (pair).second as MediaFormat)
                    stream!!.audio.startRecording()
                    // The encoder is only handed to cleanup once recording has started.
                    encoder = (pair).first as Encoder
                    encoder!!.start()
                    // The current source is published and start is counted down only after both
                    // recording and encoding run. Anyone waiting on the latch therefore sees a
                    // started capture.
                    t.current = stream
                    t.notifyStarted()
                    start.countDown()
                    while (t.isActive()) {
                        // While paused, the loop emits PAUSE once and blocks on the semaphore
                        // until another thread releases a permit.
                        if (t.pauseTarget != null && t.paused.get()) {
                            t.callback.state.emit(RecordState.PAUSE)
                            t.semaphore.acquire()
                        } else {
                            val bytes = stream!!.read()
                            // An empty read is skipped instead of being passed to the encoder.
                            if (bytes.isEmpty()) {
                            } else {
                                encoder!!.encode(bytes)
                            }
                        }
                    }
                } catch (ex: Exception) {
                    // Any exception during setup or in the loop is reported to the callback rather
                    // than thrown out of run().
                    t.callback.onError(ex)
                } finally {
                    // Counting down again in finally releases the waiter even when setup failed
                    // before the first countDown. An extra countDown on a latch already at zero
                    // has no effect. Cleanup receives whichever of stream and encoder were
                    // created, possibly null.
                    start.countDown()
                    t.current = null
                    t.cleanup(stream, encoder)
                }
    }

    private fun op8_0(view: com.pelronix.embedded.Native.h_2, task: DispatchTask) {
                val renderer = view.e as Renderer
                // The renderer is prepared outside the lock. The flush and the nested task then
                // run together under sync.lock, so no other holder of that lock sees one without
                // the other.
                renderer.prepare()
                val sync = view.d as Sync
                kotlin.synchronized(sync.lock, {
                    sync.flush()
                    task.run()
                })
                return
    }

    private fun op9_0(r: Reporter, dispatch: com.tencent.smtt.sdk.c0_2) {
                val request = r.config
                // Resolves the config against the dispatch object with a third argument of 0 and
                // stores the outcome in the reporter's result holder.
                r.result.set(r.resolve(dispatch, request, 0))
    }

    private fun op10_0(e: BytesEmitter, bytes: ByteArray) {
                // When no sink is attached, the bytes are dropped.
                val sink = e.sink
                sink?.success(bytes)
    }

    private fun op11_0(e: StateEmitter, state: RecordState) {
                val sink = e.sink
                // Sends the state's value, not the enum itself, to the sink.
                sink?.success(state.value)
    }

    private fun op12_0(e: StateEmitter, error: Exception) {
                val sink = e.sink
                // Errors reach the sink with the fixed code "-1" and the exception's message.
                sink?.error("-1", error.message, error)
    }

    private fun op14_0(name: String, e: FragmentViolationException) {
        Log.e(
            "FragmentStrictMode",
            "Policy violation with PENALTY_DEATH in $name",
            e
        )
        // Rethrowing after logging lets the violation propagate and end the thread that runs this
        // task.
        throw e
    }

    private fun op15_0(r: MethodChannel.Result, r2: LinkedHashMap<*, *>) {
        r.success(r2)
    }

    private fun op16_0(plugin: MsdkLoginPlugin, ret: MSDKRet) {
        val methodID = ret.methodNameID
        val retCode = ret.retCode
        val pendingResult = plugin.pendingResult
        // Logs whether a login result is pending and whether a real-name result is awaited, which
        // helps trace callback order.
        Log.i("CnMsdk", "DIAG base callback methodId=" + methodID + " retCode=" + retCode + " pendingLogin=" + (pendingResult != null) + " awaitingRealName=" + plugin.awaitingRealName)
        // Only method id 138 is forwarded to the real-name handler. Every other id is only logged.
        if (ret.methodNameID == 138) {
            plugin.onRealNameResult(ret.retCode, ret.retMsg)
        }
    }

    private fun op17_0(plugin: MsdkLoginPlugin, ret: MSDKLoginRet) {
        plugin.handleLoginResult(ret)
    }

    private fun op18_0(plugin: MsdkLoginPlugin, ret: MSDKWebViewRet) {
        val methodNameID = ret.methodNameID
        val retCode = ret.retCode
        val pendingResult = plugin.pendingResult
        val pendingWebClose = plugin.realNameResult
        val str3 = "DIAG WebView close consumed methodId=" + methodNameID + " retCode=" + retCode + " pendingLogin=" + (pendingResult != null)
        Log.i("CnMsdk", str3 + " pendingWebClose=" + (pendingWebClose != null))
        val result = plugin.realNameResult
        // The pending result is cleared before it is answered, so a later close callback finds
        // null and cannot reply a second time.
        if (result != null) {
            plugin.realNameResult = null
            val gg = ret.msgType
            val mm = Pair("msgType", gg)
            val g = ret.retCode
            val mm2 = Pair("retCode", g)
            val g2 = ret.methodNameID
            val mm3 = Pair("methodNameID", g2)
            val g3 = ret.msgJsonData
            // A null msgJsonData is replaced by an empty string, so that key always carries a
            // string.
            val d2 = g3 ?: ""
            val mm4 = Pair("msgJsonData", d2)
            val l = kotlin.collections.k0_2.f(mm, mm2, mm3, mm4)
            result.success(l)
        }
    }

    private fun op19_0(cb: WebCallbackReporter, arg: Map<*, *>) {
        val channel = TpnsPlugin.activeChannel
        // With no active channel, the callback is answered true at once.
        if (channel == null) {
            cb.invoke(true)
            return
        }
        // The reply callback and the timeout task share the same finished flag. The timeout,
        // posted on the main looper 1000 ms later, passes true as the fallback answer.
        val finished = Ref.BooleanRef()
        val reply = OnceResultCallback(finished, cb)
        channel.invokeMethod("shouldPresentNotification", arg, reply)
        Handler(Looper.getMainLooper()).postDelayed(DispatchTask(20, finished, cb), 1000L)
    }

    private fun op20_0(finished: Ref.BooleanRef, cb: WebCallbackReporter) {
        // Runs as the 1000 ms timeout from op19_0 and supplies true through the same finished flag
        // the reply uses.
        PushBridge.completeOnce(finished, cb, true)
    }
}
