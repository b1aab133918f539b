/*
 * Static helpers called from Java. Most join strings and numbers with plus or a StringBuilder and
 * hand the text to a logger, builder, listener or map. closeResource releases a resource according
 * to its runtime type. The helpers keep no state of their own, but those given a StringBuilder or
 * HashMap change the caller's object.
 */
package unnamed

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.util.Log
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingResult
import com.gcloudsdk.apollo.ApolloVoiceLog
import com.google.android.gms.internal.play_billing.r2_2
import com.belmeno.tgpatask.transceivertool.util.LogUtil
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog
import com.pelronix.embedded.PxLog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Intrinsics

object LogAndStringUtil
{
	/** Appends four strings into the given StringBuilder. */
	@JvmStatic
	fun appendFour(sb: StringBuilder, s1: String, s2: String, s3: String, s4: String)
	{
		// This mutates the caller's builder in the order s1 to s4 and returns nothing, so the
		// caller reads the text from sb afterwards.
		sb.append(s1)
		sb.append(s2)
		sb.append(s3)
		sb.append(s4)
	}
	
	/** Logs a 2-string message at info priority with a given tag. */
	@JvmStatic
	fun logInfo(s2: String, s3: String, tag: String)
	{
		// The tag is last in the parameter list but first in Log.i. The message is s2 followed by
		// s3.
		Log.i(tag, "".plus(s2).plus(s3))
	}
	
	/** Logs a 2-string message at debug priority with a given tag. */
	@JvmStatic
	fun logDebug(s2: String, s3: String?, tag: String)
	{
		MSDKLog.d((tag), "".plus(s2).plus(s3))
	}
	
	/** Returns r2_2.O(i1) plus i2 and i3. */
	@JvmStatic
	fun addThree(i1: Int, i2: Int, i3: Int): Int
	{
		return r2_2.O(i1) + i2 + i3
	}
	
	/** Returns r2_2.O(i1) plus i2, i3 and i4. */
	@JvmStatic
	fun addFour(i1: Int, i2: Int, i3: Int, i4: Int): Int
	{
		return r2_2.O(i1) + i2 + i3 + i4
	}
	
	/** Computes max(a * b / c + d, e). */
	@JvmStatic
	fun scaledMax(a: Int, b: Int, c: Int, d: Int, e: Int): Int
	{
		// Integer math: a * b is computed first and wraps on overflow, division truncates toward
		// zero, and a c of zero throws ArithmeticException. Example: a=3, b=5, c=2, d=1, e=4 gives
		// 15 / 2 = 7, plus 1 is 8, and max(8, 4) is 8.
		return kotlin.math.max((a * b / c + d), e)
	}
	
	/** Stores `intValue` as a String under `key` and returns the current time in milliseconds. */
	@JvmStatic
	fun putTimestamp(intValue: Int, key: String, map: HashMap<String, String>): Long
	{
		// HashMap.put replaces any earlier value under key. The returned time is read after the
		// write and is not stored in the map.
		map.put(key, "".plus(intValue))
		return System.currentTimeMillis()
	}
	
	/** Builds a BillingResult from an integer response code and a message. */
	@JvmStatic
	fun buildBillingResult(responseCode: Int, message: String): BillingResult
	{
		return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(message).build()
	}
	
	/** Formats a string as prefix + x + middle + y. */
	@JvmStatic
	fun concatIntPair(x: Int, y: Int, prefix: String, middle: String): String
	{
		// Example: prefix "w=", x 3, middle ",h=" and y 4 give "w=3,h=4".
		return "".plus(prefix).plus(x).plus(middle).plus(y)
	}
	
	/** Concatenates "prefix value suffix" into a single String. */
	@JvmStatic
	fun concatIntText(value: Int, prefix: String, suffix: String): String
	{
		return "".plus(prefix).plus(value).plus(suffix)
	}
	
	/** Formats a string as prefix + value + suffix. */
	@JvmStatic
	fun concatFragment(prefix: String, value: Fragment, suffix: String): String
	{
		return "".plus(prefix).plus(value).plus(suffix)
	}
	
	/** Concatenates two strings. */
	@JvmStatic
	fun concat2(first: String, second: String): String
	{
		return first.plus(second)
	}
	
	/** Formats an error string as: prefix + error + mid + suffix */
	@JvmStatic
	fun formatError(prefix: String, mid: String, suffix: String, error: Throwable): String
	{
		return "".plus(prefix).plus(error).plus(mid).plus(suffix)
	}
	
	/** Checks that `cause` is not null (reported under `paramName`) and returns its simple class name. */
	@JvmStatic
	fun getExceptionName(paramName: String, cause: Throwable?): String
	{
		// Intrinsics.checkNotNullParameter throws a NullPointerException naming paramName when
		// cause is null, so the !! below is only reached with a value.
		Intrinsics.checkNotNullParameter(cause, paramName)
		return cause!!.javaClass.getSimpleName()
	}
	
	/** Builds a single string by appending longVal then str to a StringBuilder and returning sb.toString(). */
	@JvmStatic
	fun appendLong(sb: StringBuilder, longVal: Long, str: String): String
	{
		// This appends to the caller's builder, so anything already in sb stays at the front of
		// the returned string.
		sb.append(longVal)
		sb.append(str)
		return sb.toString()
	}

	/** Appends 3 strings to sb and returns sb.toString(). */
	@JvmStatic
	fun appendAndGet(sb: StringBuilder, s1: String, s2: String, s3: String): String
	{
		sb.append(s1)
		sb.append(s2)
		sb.append(s3)
		return sb.toString()
	}

	/** Logs the given string and returns a new StringBuilder containing the second string. */
	@JvmStatic
	fun logAndBuild(s1: String, s2: String): StringBuilder
	{
		// s1 goes only to the log and s2 only into the new builder; the two are independent.
		ApolloVoiceLog.LogI(s1)
		return StringBuilder().append(s2)
	}

	/**
	 * Creates a StringBuilder with the provided first string, appends a long value,
	 * then appends additional content.
	 */
	@JvmStatic
	fun newBuilderWithLong(str1: String, str2: String, longVal: Long, str3: String): StringBuilder {
		// The append order differs from the parameter order: str1, then longVal, then str2, then
		// str3. For example, "id=", ";", 7, "x" yields "id=7;x".
		val sb = StringBuilder(str1)
		sb.append(longVal)
		sb.append(str2)
		sb.append(str3)
		return sb
	}

	/** Creates a single-entry HashMap from two strings. */
	@JvmStatic
	fun singletonMap(key: String, value: String): HashMap<String, String>
	{
		val hashMap = HashMap<String, String>()
		hashMap.put(key, value)
		return hashMap
	}

	/** Logs prefix + value as an error via PxLog. */
	@JvmStatic
	fun logError(value: Int, prefix: String) {
		PxLog.Error("".plus(prefix).plus(value))
	}

	/** Logs error as prefix + value + suffix using PxLog. */
	@JvmStatic
	fun logErrorWithCode(value: Int, prefix: String, suffix: String): Unit
	{
		PxLog.Error("".plus(prefix).plus(value).plus(suffix))
	}

	/** Notifies a failed UI action: constructs an error object and passes it to onError. */
	@JvmStatic
	fun notifyUiError(code: Int, message: String?, detail: String?, listener: IUiListener)
	{
		// message and detail may be null and reach UiError unchanged. onError is called directly
		// on the calling thread.
		listener.onError(UiError(code, message, detail))
	}

	/** Appends an IOException to the builder and logs the result to the popup logger. */
	@JvmStatic
	fun logError(exception: IOException, b: StringBuilder)
	{
		b.append(exception.toString())
		MSDKPopupLog.e(b.toString())
	}

	/** Closes or releases the given resource, or throws if its type is unsupported. */
	@JvmStatic
	@Throws(Exception::class)
	fun closeResource(obj: AutoCloseable?)
	{
		// obj is typed AutoCloseable?, so any non-null value takes this branch. Null matches no
		// branch and ends in the IllegalArgumentException below.
		if (obj is AutoCloseable)
		{
			obj.close()
		}
		else if (obj is ExecutorService)
		{
			// Shut down and wait for termination; restore the interrupt flag if interrupted meanwhile.
			val executor = obj
			// The shared common pool is never shut down here, and an executor that has already
			// terminated is left alone.
			if (executor !== ForkJoinPool.commonPool() && !executor.isTerminated())
			{
				executor.shutdown()
				var interrupted = false
				while (true)
				{
					try
					{
						// This waits in one-day slices until termination; a false result simply
						// repeats the wait.
						val terminated = executor.awaitTermination(1, TimeUnit.DAYS)
						if (terminated)
						{
							break
						}
					}
					catch (e: InterruptedException)
					{
						// Only the first interrupt escalates to shutdownNow. Later interrupts are
						// swallowed and the wait continues.
						if (!interrupted)
						{
							executor.shutdownNow()
							interrupted = true
						}
					}
				}
				if (interrupted)
				{
					// This restores the interrupt status consumed by the InterruptedException so
					// callers still see it.
					Thread.currentThread().interrupt()
				}
			}
		}
		else if (obj is TypedArray)
		{
			obj.recycle()
		}
		else if (obj is MediaMetadataRetriever)
		{
			obj.release()
		}
		else if (obj is MediaDrm)
		{
			obj.release()
		}
		else
		{
			throw IllegalArgumentException()
		}
	}

	/** Reports an exception with a message builder started from `s1`. */
	@JvmStatic
	fun reportException(e: Exception, s1: String, s2: String)
	{
		com.centauri.oversea.api.ApiErrorLogger.logError(e, StringBuilder(s1), s2)
	}

	/**
	 * Throws ClassCastException if the value is not null.
	 */
	@JvmStatic
	fun assertNull(value: Any?) {
		// Any non-null value, whatever its type, throws a ClassCastException with no message; null
		// returns normally.
		if (value != null)
			throw ClassCastException()
	}

	/**
	 * Logs prefix + longVal + method at info level via LogUtil.
	 */
	@JvmStatic
	fun logInfoWithLong(prefix: String, method: String, longVal: Long, tag: String) {
		// The message is prefix, then longVal, then method; tag is used only as the log tag.
		LogUtil.i(tag, "".plus(prefix).plus(longVal).plus(method))
	}

	/**
	 * Logs a warning using Android Log with two-string concatenation.
	 */
	@JvmStatic
	fun logWarn(f: String, p: String?, additionalParam: String) {
		Log.w(additionalParam, "".plus(f).plus(p))
	}

	/**
	 * Logs an error via LogUtil and prints the stack trace.
	 */
	@JvmStatic
	fun logErrorWithTrace(f: String, p: String, tag: String, e: Exception) {
		// The message goes through LogUtil first, and then the stack trace is printed to standard
		// error without passing through LogUtil.
		LogUtil.e(tag, "".plus(f).plus(p))
		e.printStackTrace()
	}

	/** Logs f + p at error level under tag. */
	@JvmStatic
	fun logFailure(f: String, p: String?, tag: String) {
		Log.e(tag, "".plus(f).plus(p))
	}

	/** Logs prefix + the error's message at error level under tag. */
	@JvmStatic
	fun logError(e: Throwable, prefix: String, tag: String) {
		Log.e(tag, "".plus(prefix).plus(e.message), e)
	}

	@JvmStatic
	fun concat(first: String, second: String): String = concat2(first, second)

	@JvmStatic
	fun newHashMap(key: String, value: String): HashMap<String, String> = singletonMap(key, value)
}
