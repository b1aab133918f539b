/*
 * Implements many unrelated roles in one class, where `kind` selects the role and the shared
 * fields `index`, `payload` and `extra` change meaning with it. The roles are: parsing and
 * printing HTTP status lines, relaying network callbacks after reporting them, running tasks on a
 * background thread, scanning 188-byte packets for a timestamp, building and resending requests
 * with CSeq numbers, collecting key/value pairs into a map, looking up values in a sparse array,
 * and answering permission callbacks. Each constructor stores what its role's methods later cast
 * the fields to. Calling a method on an instance built for another role fails with a cast error.
 */
package app.net.http

import android.app.Application
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.support.v4.media.session.a_2
import android.util.SparseArray
import com.centauri.oversea.newapi.response.GetProductCallback
import com.pelronix.embedded.Native.PxViewHolder
import com.pelronix.embedded.Native.PxViewTask
import com.pelronix.embedded.PxLog
import connection.service.MultiTypeHandler
import app.collect.CapacityUtil
import app.collect.Checks
import app.collect.DuplicateEntryInfo
import app.collect.ImmutableKeySet
import app.collect.ImmutableValueMap
import app.collect.KeyIterator
import app.keyset.NetworkReporter
import app.network.handler.NetResponse
import app.network.handler.ReportCallback
import app.util2.CoreUtils
import app.datastore.DelegatingAdapter
import builder.MultiBuilder
import decode.DecoderHolder
import extractor.DataInput
import extractor.PositionSeeker
import extractor.SearchResult
import factory.StatusFactory
import media.ClockAdjuster
import media.MediaUtil
import media.PacketBuffer
import parse.ParseError
import permission.PermissionCallback
import player.PlayerHost
import protocol.HttpVersion
import request.PermissionRequest
import result.ResultSink
import media.ProtocolError
import rtsp.MessageUtil
import rtsp.RtspHeaders
import rtsp.RtspSession
import rtsp.StreamRequest
import stream.StreamSource
import text.CharFilter
import text.SplitIterator
import throttle.Throttler
import worker.FontHost
import worker.QueuedTask
import java.net.ProtocolException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import kotlin.math.min

/**
 * Methods never check `kind` before casting `payload` or `extra`, except the callback relays and
 * `toString`, so callers must pair each method with the matching constructor.
 */
class RequestHandler : PxViewTask, FontHost, PermissionCallback, PositionSeeker, ReportCallback {
    /** Selects which role this instance plays. */
    @JvmField
    val kind: Int

    @JvmField
    var index: Int = 0

    @JvmField
    var payload: Any? = null

    @JvmField
    var extra: Any? = null

    constructor() {
        // Kind 1 sets no other field, so methods that cast `payload` or `extra` see null.
        kind = 1
    }

    constructor(code: Int, kind: Int, message: String?, version: Any?) {
        // `parseStatusLine` uses this with kind 12, so `toString` can rebuild the line from code,
        // message and version.
        this.kind = kind
        this.payload = version
        this.index = code
        this.extra = message
    }

    constructor(view: PxViewHolder?, content: String?, type: Int) {
        // Kind 2 backs `h()`, which sends `content` to the view's listener and uses `type` only in
        // the not-found log.
        kind = 2
        payload = view
        extra = content
        index = type
    }

    override fun onStop(result: NetResponse) {
        // Kind 10 forwards to an optional ReportCallback and skips it when null. Every other kind
        // requires a non-null GetProductCallback, and `!!` throws if it is absent. In both cases
        // the reporter is told first, tagged "Stop".
        when (kind) {
            10 -> {
                val notify = payload as ReportCallback?
                NetworkReporter.report(extra as NetworkReporter?, result, "Stop")
                notify?.onStop(result)
            }
            else -> {
                val callback = payload as GetProductCallback?
                NetworkReporter.report(extra as NetworkReporter?, result, "Stop")
                callback!!.onStop(result)
            }
        }
    }

    override fun onSuccess(result: NetResponse) {
        // Same dispatch as `onStop`, with the report tagged "Succ" before forwarding.
        when (kind) {
            10 -> {
                val notify = payload as ReportCallback?
                NetworkReporter.report(extra as NetworkReporter?, result, "Succ")
                notify?.onSuccess(result)
            }
            else -> {
                val callback = payload as GetProductCallback?
                NetworkReporter.report(extra as NetworkReporter?, result, "Succ")
                callback!!.onSuccess(result)
            }
        }
    }

    override fun onFailure(result: NetResponse) {
        // Same dispatch as `onStop`, with the report tagged "Fail" before forwarding.
        when (kind) {
            10 -> {
                val notify = payload as ReportCallback?
                NetworkReporter.report(extra as NetworkReporter?, result, "Fail")
                notify?.onFailure(result)
            }
            else -> {
                val callback = payload as GetProductCallback?
                NetworkReporter.report(extra as NetworkReporter?, result, "Fail")
                callback!!.onFailure(result)
            }
        }
    }

    constructor(sink: ResultSink?, request: PermissionRequest?, type: Int, event: Boolean) {
        // Kind 6 stores the sink and request that both permission callbacks read, and `type` is
        // passed to the StatusFactory. The `event` flag is not stored.
        kind = 6
        payload = sink
        extra = request
        index = type
    }

    constructor(index: Int, type: Int) {
        this.kind = type
        // Kind 5 keeps `index` as given. Other kinds treat it as an expected entry count and
        // allocate two slots per entry (keys at even slots, values at odd ones) for `add` and
        // `build`. For example, 4 entries give 8 slots.
        when (this.kind) {
            5 -> this.index = index
            else -> {
                this.payload = arrayOfNulls<Any>(index * 2)
                this.index = 0
            }
        }
    }

    constructor(callback: BridgeCallback?) {
        // Kind 0: `index` starts at -1 so that the first `seekValue` call begins at the first
        // span.
        this.kind = 0
        this.payload = SparseArray<Any>()
        this.extra = callback
        this.index = -1
    }

    constructor(host: PlayerHost?) {
        this.kind = 15
        // The throttler gets 150 and a builder that refers back to this instance.
        this.extra = Throttler.create(150, MultiBuilder(this, 15))
        this.payload = host
    }

    constructor(index: Int, adjuster: ClockAdjuster?) {
        // Kind 9 is used by `seekTimestamp`, which reads the clock adjuster from `payload` and
        // reuses the PacketBuffer in `extra` for every search. `index` is passed through to
        // `a_2.A`.
        this.kind = 9
        this.index = index
        this.payload = adjuster
        this.extra = PacketBuffer()
    }

    constructor(view: NetworkReporter?, content: Any?, index: Int, flag: Int) {
        // `kind` comes straight from `flag`, so a flag of 10 selects the ReportCallback relay and
        // any other value selects the GetProductCallback relay.
        this.kind = flag
        this.index = index
        this.extra = view
        this.payload = content
    }

    constructor(index: Int, buffer: RtspHeaders?, stacktrace: String?) {
        this.kind = 14
        // Kind 14 stores headers and a message string; no method shown reads them back by these
        // roles.
        this.index = index
        this.payload = buffer
        this.extra = stacktrace
    }

    constructor(request: RtspSession?) {
        // Kind 13: `index` starts at 0 and is used by `createRequest` as the next CSeq number.
        this.kind = 13
        this.extra = request
    }

    constructor(listener: StreamSource?) {
        // Kind 8 keeps a decoder holder with its own handler, and `index` starts at 1.
        this.kind = 8
        val decoderHolder = DecoderHolder()
        decoderHolder.handler = MultiTypeHandler(8)
        this.extra = decoderHolder
        this.payload = listener
        this.index = 1
    }

    constructor(color: CoreUtils?) {
        // Kind 3 backs `split`: `payload` and `index` start as CharFilter.NONE and
        // Integer.MAX_VALUE, and `split` hands this instance to SplitIterator.
        this.kind = 3
        this.extra = color
        this.payload = CharFilter.NONE
        this.index = Integer.MAX_VALUE
    }

    companion object {
        /**
         * Equals Long.MIN_VALUE + 1 and serves as the "no value" sentinel in `seekTimestamp`.
         */
        private const val TIME_UNSET = -9223372036854775807L

        @JvmStatic
        fun parseStatusLine(msg: String): RequestHandler {
            if (!msg.startsWith("HTTP/1.")) {
                if (msg.startsWith("ICY ")) {
                    // SHOUTCAST "ICY" status line, reported as HTTP/1.0
                    val i: Int = 4
                    val version: HttpVersion = HttpVersion.HTTP_1_0
                    // A three-digit code must follow "ICY ". For example, "ICY 200 OK" gives code
                    // 200 and message "OK".
                    if (msg.length < i + 3) {
                        throw ProtocolException("Unexpected status line: $msg")
                    }
                    val code: Int
                    try {
                        code = msg.substring(i, i + 3)
                            .toInt()
                    } catch (nfe: NumberFormatException) {
                        throw ProtocolException("Unexpected status line: $msg")
                    }
                    val message: String
                    message = if (msg.length > i + 3) {
                        // Text after the code must be separated by a space. A line that ends right
                        // after the code gets an empty message.
                        if (msg[i + 3] != ' ') {
                            throw ProtocolException("Unexpected status line: $msg")
                        }
                        msg.substring(i + 4)
                    } else {
                        ""
                    }
                    return RequestHandler(code, 12, message, version)
                }
                throw ProtocolException("Unexpected status line: $msg")
            }
            // "HTTP/1.x " is 9 characters, the status code follows at position 9
            if (msg.length < 9 || msg[8] != ' ') {
                throw ProtocolException("Unexpected status line: $msg")
            }
            // The character after "HTTP/1." is the minor version. For "HTTP/1.1 404 Not Found" it
            // is '1', which selects HTTP_1_1; that line then yields code 404 and message "Not
            // Found".
            val httpMinorVersion: Int = msg[7] - '0'
            val http11: HttpVersion
            if (httpMinorVersion == 0) {
                http11 = HttpVersion.HTTP_1_0
            } else if (httpMinorVersion == 1) {
                http11 = HttpVersion.HTTP_1_1
            } else {
                throw ProtocolException("Unexpected status line: $msg")
            }
            // Fewer than 12 characters means there are not three code digits after the space.
            if (msg.length < 12) {
                throw ProtocolException("Unexpected status line: $msg")
            }
            val code: Int
            try {
                // positions 9, 10, 11 hold the code
                code = msg.substring(9, 12)
                    .toInt()
            } catch (e: NumberFormatException) {
                throw ProtocolException("Unexpected status line: $msg")
            }
            val message: String
            message = if (msg.length > 12) {
                // As in the ICY branch, a space must separate the code from the reason phrase.
                if (msg[12] != ' ') {
                    throw ProtocolException("Unexpected status line: $msg")
                }
                msg.substring(13)
            } else {
                ""
            }
            return RequestHandler(code, 12, message, http11)
        }
    }

    override fun stopAll() {
        // Does nothing unless `start` has created the thread. Otherwise it quits the looper and
        // clears both fields.
        val thread = payload as HandlerThread?
        if (thread != null) {
            thread.quit()
            payload = null
            extra = null
        }
    }

    override fun addTask(task: QueuedTask) {
        // Requires `start` to have run first, since `extra` must already hold the Handler.
        kotlin.run { (extra as Handler).post(task.runnable) }
    }

    override fun start() {
        // The thread priority is taken from `index`, and the Handler is bound to this thread's
        // looper only after the thread has started.
        payload = HandlerThread("Sqflite", index)
        (payload as HandlerThread).start()
        extra = Handler((payload as HandlerThread).looper)
    }

    override fun execute() {
        // Logs an error only when no view is stored. A view without a listener silently drops the
        // message.
        val view = payload as PxViewHolder?
        if (view != null) {
            val listener = view.listener
            if (listener != null) {
                listener.OnMessage(extra as String?)
            }
            return
        }
        PxLog.Error("CallJavaViewOnMessage ViewId:" + index + " not found")
    }

    override fun flush() {
        // Resets the shared packet buffer to an empty array so that no stale bytes from the last
        // search remain.
        val buffer: PacketBuffer = extra as PacketBuffer
        val data: ByteArray = MediaUtil.EMPTY_BYTES
        buffer.resetData(data, data.size)
    }

    override fun seekTimestamp(input: DataInput, timeUs: Long): SearchResult {
        // Peeks the input without consuming it, reading up to 112800 bytes or whatever remains, so
        // every returned position is an offset from `initialInputPosition`.
        val initialInputPosition = input.position
        val bytesToSearch: Int =
            min(112800L, input.length - initialInputPosition).toInt()
        val packetBuffer: PacketBuffer = extra as PacketBuffer
        packetBuffer.reset(bytesToSearch)
        input.peekFully(packetBuffer.data, 0, bytesToSearch)
        val searchEndPosition: Int = packetBuffer.limit
        var returnedPosition = -1L
        var lastPcrPosition = -1L
        var returnedPts = TIME_UNSET
        // Scans whole 188-byte packets, each starting at a sync byte, and stops when less than one
        // packet is left.
        while (packetBuffer.bytesLeft() >= 188) {
            val data = packetBuffer.data
            var startOfPacket: Int = packetBuffer.position
            // skip forward to the next sync byte (0x47)
            while (startOfPacket < searchEndPosition && data[startOfPacket] != 71.toByte()) {
                startOfPacket++
            }
            val endOfPacket = startOfPacket + 188
            // A packet that would run past the peeked data ends the scan.
            if (endOfPacket > searchEndPosition) {
                break
            }
            // A result other than TIME_UNSET is mapped through the ClockAdjuster and compared with
            // the target `timeUs`.
            val pcrValue: Long = a_2.A(packetBuffer, startOfPacket, index)
            if (pcrValue != TIME_UNSET) {
                val pcrTimeUs: Long = (payload as ClockAdjuster).adjust(pcrValue)
                // If the first time found already passes the target, the result carries that time
                // with first argument -1. Otherwise the result points back at the last packet
                // before the target.
                if (pcrTimeUs > timeUs) {
                    return if (returnedPts == TIME_UNSET) {
                        SearchResult(-1, pcrTimeUs, initialInputPosition)
                    } else {
                        SearchResult(0, TIME_UNSET, initialInputPosition + lastPcrPosition)
                    }
                }
                // A time at or below the target but less than 100000 beyond it in the same units
                // counts as close enough. For example, with target 1,000,000, a time of 950,000
                // returns this packet's start.
                if (100000L + pcrTimeUs > timeUs) {
                    return SearchResult(0, TIME_UNSET, initialInputPosition + startOfPacket)
                }
                returnedPts = pcrTimeUs
                lastPcrPosition = startOfPacket.toLong()
            }
            packetBuffer.setPosition(endOfPacket)
            returnedPosition = endOfPacket.toLong()
        }
        // If every time found stayed below the target, returns -2 with the latest time and the
        // position just after the last scanned packet. If no time was found, returns NO_RESULT.
        return if (returnedPts != TIME_UNSET) {
            SearchResult(-2, returnedPts, initialInputPosition + returnedPosition)
        } else SearchResult.NO_RESULT
    }

    fun createRequest(type: Int, messageId: String?, props: Map<String?, String?>, url: Uri?): StreamRequest {
        val impl: RtspSession = extra as RtspSession
        val userAgent: String? = impl.agent
        // The post-increment gives consecutive request ids 0, 1, 2 and so on, which become each
        // request's CSeq.
        val requestId: Int = index++
        val builder = DelegatingAdapter(requestId, userAgent!!, messageId)
        // Adds an Authorization header only when auth info exists, and then `userInfo` must be
        // non-null. A ParseError is reported to the client, and the request is still built without
        // that header.
        if (impl.challenge != null) {
            val userInfo = impl.connection!!
            try {
                builder.addHeader(
                    "Authorization",
                    impl.challenge.authorizationHeader(
                        userInfo, url,
                        type
                    )
                )
            } catch (urlPrefixUnsupportedEx: ParseError) {
                RtspSession.fail(impl, ProtocolError(urlPrefixUnsupportedEx))
            }
        }
        // Caller properties are added after the standard headers, and the request body is empty.
        for (property in props.entries) builder.addHeader(
            property.key!!,
            property.value!!
        )
        return StreamRequest(url, type, RtspHeaders(builder), "")
    }

    fun copyHeadersAndSend() {
        // Re-sends the last request stored by `processResponse`, so that method must have run
        // first.
        val request: StreamRequest = payload as StreamRequest
        val headersSent = request.headers.values
        val toSkip: MutableMap<String?, String?> = HashMap()
        // copy every header except those that each request sets itself
        val iterator = (headersSent.map.keys as ImmutableKeySet).keyIterator() as KeyIterator
        while (iterator.hasNext()) {
            val headerName: String = iterator.next() as String
            // Per-request headers are dropped so that `createRequest` can supply fresh ones,
            // including a new CSeq and the client's current session id.
            if (headerName != "CSeq" && headerName != "User-Agent" && headerName != "Session" &&
                headerName != "Authorization"
            ) {
                // Only one value per header name is carried over, as chosen by Checks.pickValue.
                toSkip[headerName] = Checks.pickValue(headersSent.getValueOrEmpty(headerName)) as String?
            }
        }
        val nextRequest: StreamRequest = payload as StreamRequest
        val newRequest: StreamRequest =
            createRequest(nextRequest.method, (extra as RtspSession).sessionId, toSkip, nextRequest.uri)
        processResponse(newRequest)
    }

    fun split(input: CharSequence): MutableList<String?> {
        val regex: CoreUtils = extra as CoreUtils
        val matches = SplitIterator(regex, this, input)
        val matchList: MutableList<String?> = ArrayList()
        while (matches.hasNext()) {
            matchList.add(matches.next() as String?)
        }
        // The caller gets a read-only list and cannot modify the result.
        return Collections.unmodifiableList(matchList)
    }

    fun processResponse(response: StreamRequest) {
        // The CSeq header must be present and numeric, otherwise `!!` or `toInt()` throws.
        val cSeqValue: String = response.headers.getHeader("CSeq")!!
        val cSeq: Int = cSeqValue.toInt()
        val requester: RtspSession = extra as RtspSession
        val pendingRequests = requester.pending
        // Checks.checkState receives false when a request with the same CSeq is already pending,
        // so duplicates are rejected before anything is recorded or sent.
        val isEnabled: Boolean = (pendingRequests.get(cSeq) == null)
        checks.Checks.checkState(isEnabled)
        pendingRequests.append(cSeq, response)
        val event = MessageUtil.serializeRequest(response)
        requester.writer.write(event)
        // The request is recorded before it is sent, and stored last so that `copyHeadersAndSend`
        // can repeat it.
        payload = response
    }

    fun build(trap: Boolean): ImmutableValueMap {
        if (trap) {
            // With `trap` set, a recorded duplicate makes `build` throw.
            val duplicate = this.extra as DuplicateEntryInfo?
            if (duplicate != null) {
                throw duplicate.duplicateKeyException()
            }
        }
        val map = ImmutableValueMap.create(this.index, this.payload as Array<Any?>, this)
        // The check repeats after `create`, which is handed this instance, so a DuplicateEntryInfo
        // present at either point makes the build throw.
        if (trap) {
            val duplicate = this.extra as DuplicateEntryInfo?
            if (duplicate != null) {
                throw duplicate.duplicateKeyException()
            }
        }
        return map
    }

    /** Returns the value of the span that contains [key], starting the search at the last found span. */
    fun seekValue(key: Int): Any? {
        // Each key marks the start of a span. `index` is kept between calls, so nearby lookups
        // move only a few steps.
        val sqliteArr = payload as SparseArray<Any>

        if (this.index == -1) {
            this.index = 0
        }
        // Steps back while the key lies before the current span, then forward while the next span
        // starts at or before the key. For example, with keys 0, 10 and 20, index 2 and key 12, it
        // steps back to index 1 and stops there because 20 > 12. A key below the first span
        // returns index 0.
        while ((this.index) > 0 && key < sqliteArr.keyAt(this.index)) {
            this.index = this.index - 1
        }
        while (this.index < sqliteArr.size() - 1 && key >= sqliteArr.keyAt(this.index + 1)) {
            this.index = this.index + 1
        }
        return sqliteArr.valueAt(this.index)
    }

    fun add(key: Any?, value: Any?) {
        // Ensures room for one more pair by growing through CapacityUtil when needed. Entries are
        // written at slots 2·index and 2·index+1; for example, index 3 fills slots 6 and 7 and
        // advances to 4.
        val capacity = (index + 1) * 2
        var payArr = payload as Array<Any?>
        if (capacity > payArr.size) {
            payload = Arrays.copyOf(payArr, CapacityUtil.expandedCapacity(payArr.size, capacity))
        }
        // The null check runs after any growth but before writing, so a rejected pair leaves
        // `index` unchanged.
        Checks.checkEntryNotNull(key, value)
        payArr = payload as Array<Any?>
        val position = index
        payArr[position * 2] = key
        payArr[position * 2 + 1] = value
        index = position + 1
    }

    fun addAll(from: Set<Map.Entry<Any, Any>>?) {
        // Grows the array once for the whole batch so that the later `add` calls need no resizing.
        // A null set passes this step but then throws at `!!`.
        val size = from?.size
        if (size != null) {
            val capacity = (index + size) * 2
            val values = payload as Array<Any?>
            if (capacity > values.size) {
                payload = Arrays.copyOf(
                    values, CapacityUtil.expandedCapacity(
                        values.size, capacity
                    )
                )
            }
        }

        from!!.let { for (entry in it) add(entry.key, entry.value) }
    }

    override fun handlePermissionResult(
        deniedPermissions: MutableList<*>,
        grantedPermissions: MutableList<*>,
        needPermissions: MutableList<*>
    ) {
        // Ignores all three permission lists and builds a status from the stored config pair and
        // `index`; the Application in `config.first` must be non-null.
        val config = (extra as PermissionRequest).config
        val type = index
        val statusFactory = config.second as StatusFactory
        val application = config.first as Application?
        val status = statusFactory.create(application!!, type)
        (payload as ResultSink).deliver(status.value)
    }

    override fun requestPermissions(needPermissions: MutableList<*>) {
        // Delivers the same status as `handlePermissionResult` without waiting for a permission
        // result.
        val sink = payload as ResultSink
        val config = (extra as PermissionRequest).config
        val type = index
        val statusFactory = config.second as StatusFactory
        val application = config.first as Application?
        sink.deliver(statusFactory.create(application!!, type).value)
    }

    /**
     * Status-Line = HTTP-Version SP Status-Code SP Reason-Phrase
     */
    override fun toString(): String {
        // For kind 12, rebuilds the status line. Any version other than HTTP_1_0, including null,
        // prints as "HTTP/1.1". For example, the result of parsing "ICY 200 OK" prints as
        // "HTTP/1.0 200 OK".
        when (this.kind) {
            12 -> {
                val message = this.extra as String?
                val builder = StringBuilder()
                builder.append(if ((this.payload as HttpVersion?) === HttpVersion.HTTP_1_0) "HTTP/1.0" else "HTTP/1.1")
                builder.append(' ')
                builder.append(this.index)
                if (message != null) {
                    builder.append(' ')
                    builder.append(message)
                }
                return builder.toString()
            }
            else -> return super.toString()
        }
    }
}
