/*
 * One class plays many unrelated roles by holding an untyped delegate and an integer kind that the
 * constructors set together. Each method casts the delegate to the type its role expects, so
 * calling a method that does not fit the constructed kind fails with a ClassCastException. The
 * kind-only constructor picks a default delegate for each kind, and the header constructor relies
 * on kind 13 before it adds headers. Other methods forward media codec input, log profile-install
 * results, parse XML, keep a header multimap or swap a state value by compare-and-set.
 */
package app.datastore

import app.net.http.p1_2
import app.net.http.q1_2
import app.net.http.t1_2
import app.net.http.x1_2
import android.content.Context
import android.media.MediaCodec
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.SparseArray
import androidx.profileinstaller.ProfileInstallReceiver
import java.io.IOException
import java.util.Hashtable
import java.util.LinkedHashSet
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import p.s2_2

class DelegatingAdapter : p1_2, q0.h_2, t1.k_2, u3.c_2, s5.a_2, y9.a_2, e2.q_2, a7.b_2 {
    /**
     * Every other constructor ends here; the pair is stored unchecked, so a null delegate or a
     * mismatched kind only fails later, when a method casts.
     */
    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * Kind 7 wraps another q0.h_2 so that getData and j forward to it.
     */
    constructor(delegate: q0.h_2)
            : this(delegate = delegate, kind = 7) {
    }

    /**
     * Kind 20; the delegate is whatever b5.f_2 builds from the context and 13.
     */
    constructor(context: Context)
            : this(b5.f_2(context, 13), 20) {
    }

    /**
     * Delegating to the kind-13 constructor first makes the delegate an i8.j0_2 builder, which
     * addHeader casts to, so the headers can only be added after that call.
     */
    constructor(i: Int, s: String, s1: String?)
            : this(kind = 13) {
            addHeader("User-Agent", s)
            addHeader("CSeq", i.toString())
            // User-Agent and CSeq are always added, in that order; Session only when a value is
            // given, e.g. i = 3 with no session gives just those two headers, CSeq being "3".
            if (s1 != null) {
                addHeader("Session", s1)
            }
        }

    constructor(kind:Int)
            {
                this.kind = kind
                // Kind 5 leaves the delegate null, and any kind not listed gets a gf.t holding
                // q0.b1_2.b, the starting state that getState and updateState read.
                delegate = when (kind) {
                    2 -> q1.d_2(5, 1.0F, false)
                    4 -> SparseArray<Any?>()
                    5 -> null
                    12 -> LinkedHashSet<Any?>()
                    13 -> i8.j0_2(0)
                    // A failure is rethrown unchecked, so no kind-18 adapter is ever built without
                    // the factory that k needs.
                    18 -> try {
                        XmlPullParserFactory.newInstance()
                    } catch (e: XmlPullParserException) {
                        throw RuntimeException("Couldn't create XmlPullParserFactory instance", e)
                    }
                    else -> gf.t(q0.b1_2.b)
                }
            }

    @JvmField
    var delegate: Any? = null
    /**
     * Read by e() to choose its branch.
     */
    @JvmField
    var kind: Int = 0

    override fun a(parameters: Bundle?) {
        (delegate as MediaCodec).setParameters(parameters)
    }

    /**
     * Queues a secure input buffer at offset 0 with the crypto info from info.i; unlike c, no byte
     * size is passed.
     */
    override fun b(
        index: Int,
        info: j1.b_2,
        presentationTimeUs: Long,
        flags: Int
    ) {
        (delegate as MediaCodec).queueSecureInputBuffer(
            index,
            0,
            info.i,
            presentationTimeUs,
            flags
        )
    }

    /**
     * Offset 0 means the first size bytes of the buffer are submitted.
     */
    override fun c(
        index: Int,
        size: Int,
        presentationTimeUs: Long,
        flags: Int
    ) {
        (delegate as MediaCodec).queueInputBuffer(index, 0, size, presentationTimeUs, flags)
    }

    override fun d(source: q1_2) {
        val period = source as q1.q_2
        val this_ = delegate as q1.k_2
        this_.q.d(this_)
    }

    /**
     * Builds its result from the delegate's fields: kind 15 reads c and d of a t1_2, every other
     * kind reads a through g of an s2_2, and a field of another type makes its cast throw.
     */
    override fun e(): Any {
        return when (kind) {
            15
            -> {
                val this_ = delegate as t1_2
                x4.h_2(
                    this_.c as r5.g_2,
                    this_.d as o3.j_2
                )
            }
            else -> {
                val this_ = delegate as s2_2
                x4.o_2(
                    this_.a as a5.e_2,
                    this_.b as a5.e_2,
                    this_.c as a5.e_2,
                    this_.d as a5.e_2,
                    this_.e as x4.k_2,
                    this_.f as x4.k_2,
                    this_.g as o3.j_2
                )
            }

        }
    }

    override fun f() {
    }

    override fun flush() {
    }

    override fun g() {
        Log.d(TAG, diagnosticCode.toString())
    }

    override fun get(): Any {
        // Each call constructs a new o3.j_2 from the context kept in the a7.c_2's field a.
        val context = (delegate as a7.c_2).a as Context
        return o3.j_2(
            context,
            com.tencent.smtt.sdk.z0_2(),
            com.tencent.smtt.sdk.c_2()
        )
    }

    override fun getData(): gf.d_2 {
        return (delegate as q0.h_2).getData()
    }

    /**
     * Maps a profile-install result to its name for logging; an unknown code logs an empty message
     * but is still passed to setResultCode.
     */
    override fun h(resultCode: Int, e: Any?) {
        val msg = when (resultCode) {
            RESULT_ALREADY_INSTALLED -> "RESULT_ALREADY_INSTALLED"
            RESULT_UNSUPPORTED_ART_VERSION -> "RESULT_UNSUPPORTED_ART_VERSION"
            RESULT_BASELINE_PROFILE_NOT_FOUND -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            RESULT_IO_EXCEPTION -> "RESULT_IO_EXCEPTION"
            RESULT_PARSE_EXCEPTION -> "RESULT_PARSE_EXCEPTION"
            RESULT_INSTALL_SUCCESS -> "RESULT_INSTALL_SUCCESS"
            RESULT_DELETE_SKIP_FILE_SUCCESS -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            RESULT_INSTALL_SKIP_FILE_SUCCESS -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            RESULT_NOT_WRITABLE -> "RESULT_NOT_WRITABLE"
            RESULT_DESIRED_FORMAT_UNSUPPORTED -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            else -> ""
        }
        // Only these three failure codes log at error level with e attached; e must be a Throwable
        // or null, otherwise the cast throws before the result code is set.
        if (resultCode == RESULT_BASELINE_PROFILE_NOT_FOUND
            || resultCode == RESULT_IO_EXCEPTION
            || resultCode == RESULT_PARSE_EXCEPTION
        ) {
            Log.e(TAG, msg, e as Throwable?)
        } else {
            Log.d(TAG, msg)
        }
        (delegate as ProfileInstallReceiver).setResultCode(resultCode)
    }

    /**
     * The function is wrapped in a t0.c_2 with null and 0 before forwarding, so the wrapped store
     * receives the wrapper, not the raw function.
     */
    override fun j(function: Function2<*, *, *>, continuation: pe.g_2): Any? {
        return (delegate as q0.h_2).j(
            t0.c_2(function, null, 0),
            continuation
        )
    }

    @Throws(IOException::class)
    override fun k(uri: Uri, input: i1.j_2): Any {
        try {
            var xmlPullParser = (delegate as XmlPullParserFactory).newPullParser()
            // A null encoding lets the parser work out the encoding from the stream itself.
            xmlPullParser.setInput(input, null)
            return z1.g_2(uri.toString())
                .e(xmlPullParser) as z1.c_2
        } catch (e: XmlPullParserException) {
            // An IOException carried inside the parse error is rethrown as it is, so I/O failures
            // stay apart from malformed XML, which goes through d1.g0_2.b.
            val cause: Throwable? = e.detail
            if (cause is IOException) {
                throw cause
            }
            throw d1.g0_2
                .b(e, null)
        }
    }

    /**
     * Adds one value under a name and keeps earlier values: the name is trimmed and passed through
     * w1.o_2.a, the value is trimmed, and both are checked by app.collect.Checks.checkEntryNotNull. The map is created lazily,
     * and a name seen for the first time gets a new collection sized for 4, e.g. " CSeq " with " 2
     * " stores "2" under w1.o_2.a("CSeq").
     */
    fun addHeader(s: String, s1: String) {
        val builder = delegate as i8.j0_2
        val i: String = w1.o_2.a(s.trim())
        val j: String = s1.trim()
        app.collect.Checks.checkEntryNotNull(i, j)
        if (builder.b == null) {
            builder.b = i8.v_2.a()
        }
        var collection: i8.c0_2? =
            (builder.b as i8.v_2).get(i) as i8.c0_2?
        if (collection == null) {
            i8.i0_2.b
            immutables.CollectionChecks.checkNonNegative(4, "expectedSize")
            collection = i8.f0_2(4)
            if (builder.b == null) {
                builder.b = i8.v_2.a()
            }
            (builder.b as i8.v_2).put(i, collection)
        }
        collection.a(j)
    }

    fun addHeaders(rawHeaders: List<String>) {
        var i = 0
        while (true) {
            if (i >= rawHeaders.size) {
                return
            }
            g1.g0_2.a
            // Split into name and value at the first colon only
            val pair: List<String> =
                rawHeaders[i].split(":\\s?".toRegex(), 2)
                    .toTypedArray().toList()
            // A line with no colon yields one part and is skipped silently.
            if (pair.size == 2) {
                val key = pair[0]
                val value = pair[1]
                addHeader(
                    key,
                    value
                )
            }
            i++
        }
    }

    /**
     * Removing a route that is not in the kind-12 set has no effect.
     */
    @Synchronized
    fun unregister(route: rf.f0_2) {
        (delegate as LinkedHashSet<rf.f0_2>).remove(route)
    }

    /**
     * Reads the current value of the gf.t holder; updateState is its writer.
     */
    fun getState(): q0.a1_2 {
        return (delegate as gf.t).b() as q0.a1_2
    }

    /**
     * Stores info on the delegate's field e, then sends it to the handler in field b as message 1;
     * if there is no handler, the info stays stored but nothing is notified.
     */
    override fun onPhoneInfoUpdated(info: String) {
        Log.d("GameKit", "onPhoneInfoUpdated info=$info")
        delegate.let {
            it as y9.b_2
            it.e = info
            val handler: Handler? = it.b as com.tencent.smtt.sdk.y_2?
            if (handler != null) {
                val msg = handler.obtainMessage(1)
                msg.obj = it.e as String
                (it.b as com.tencent.smtt.sdk.y_2).sendMessage(msg)
            } else {
                Log.e("GameKit", "sendMessage failed: handler is null")
            }
        }
    }

    /**
     * Counts pending loads down in r and only goes on after the last one; it then gathers every
     * track group of every source in t into one array in source order and reports the k_2 to its
     * listener via q.i.
     */
    fun onLoadComplete() {
        val this_ = delegate as q1.k_2
        run {
            // The decrement comes first: with r = 2 the first call leaves 1 and returns, and the
            // second reaches 0 and goes on.
            if (--this_.r > 0) {
                return
            }
        }
        // The first pass only sizes the array, e.g. sources with 2 and 3 groups give 5 slots,
        // indices 0 to 1 from the first source and 2 to 4 from the second, so the second pass
        // leaves no null slot.
        var chunkCount = 0
        for (i in this_.t.indices) {
            val chunkSource = this_.t[i]
            chunkSource.d()
            chunkCount += chunkSource.I.a
        }
        val trackGroups = arrayOfNulls<d1.s0_2>(chunkCount)
        var trackGroupIndex = 0
        for (i in this_.t.indices) {
            val chunkSource = this_.t[i]
            chunkSource.d()
            val chunkTrackGroupCount = chunkSource.I.a
            for (j in 0 until chunkTrackGroupCount) {
                chunkSource.d()
                trackGroups[trackGroupIndex++] =
                    chunkSource.I.a(j)
            }
        }
        // The combined groups are published before the listener is notified, so it can read them.
        this_.s = x1_2(trackGroups)
        this_.q.i(this_)
    }

    /**
     * Replaces any earlier value for the key.
     */
    fun putEntry(key: String, value: ob.h_2) {
        (delegate as Hashtable<String, ob.h_2>)[key] = value
    }

    fun removeEntry(key: String) {
        (delegate as Hashtable<String, ob.h_2>).remove(key)
    }

    /**
     * Codes that h knows by name; any other code still reaches setResultCode, with an empty log
     * message.
     */
    companion object {
        const val RESULT_INSTALL_SUCCESS = 1
        const val RESULT_ALREADY_INSTALLED = 2
        const val RESULT_UNSUPPORTED_ART_VERSION = 3
        const val RESULT_NOT_WRITABLE = 4
        const val RESULT_DESIRED_FORMAT_UNSUPPORTED = 5
        const val RESULT_BASELINE_PROFILE_NOT_FOUND = 6
        const val RESULT_IO_EXCEPTION = 7
        const val RESULT_PARSE_EXCEPTION = 8
        const val RESULT_INSTALL_SKIP_FILE_SUCCESS = 10
        const val RESULT_DELETE_SKIP_FILE_SUCCESS = 11

        private val diagnosticCode: String = "DIAGNOSTIC_PROFILE_IS_COMPRESSED"
        private val TAG: String = "ProfileInstaller"
    }

    /**
     * Reads the current state, computes the next one from it and retries if d fails, which happens
     * when another writer changed the value first. An initial or t0_2 state takes the new one; a
     * c_2 keeps whichever has the larger a (current 3 with new 5 takes the new one, while a new 2
     * or 3 keeps the current); a q0_2 is never replaced; any other state throws.
     */
    fun updateState(state: q0.a1_2) {
        val this_ = (delegate as gf.t)
        // Retry until the new state is swapped in atomically
        while (true) {
            var prevValue: Any? = this_.b()
            val prevState = prevValue as q0.a1_2
            var nextState: Any? = when {
                prevState is q0.t0_2
                        ||
                        prevState == q0.b1_2.b -> state
                prevState is q0.c_2 -> if (state.a > prevState.a) state else prevState
                prevState is q0.q0_2 -> prevState
                else -> throw NoWhenBranchMatchedException()
            }
            // Nulls are swapped for hf.i_2.a before d is called, so a null read or result never
            // reaches the compare.
            val node = hf.i_2.a
            if (prevValue == null) {
                prevValue = node
            }
            if (nextState == null) {
                nextState = node
            }
            if (this_.d(prevValue, nextState)) {
                return
            }
        }
    }

    override fun shutdown() {
    }

    override fun start() {
    }


}
