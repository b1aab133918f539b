/*
 * Gathers static helpers, exposed to Java through @JvmStatic on the companion of an abstract
 * class. One group checks arguments, state, nulls and indexes, and throws only when a check fails.
 * Another group reads fields from a ConfigConstants bit reader. Here skipPredictionWeights takes
 * its count from readVariableBits, and the bits must be consumed in exactly the written order. The
 * remaining helpers compress a Glide-decoded frame into bytes for a ResultHandler, assemble a data
 * store from migrations, build a DataRequest, strip the CMCD query parameter, and convert dp or
 * resource names. The only shared state is the static stack field.
 */
package app.util2

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import androidx.lifecycle.o0_2
import com.bumptech.glide.Priority
import com.google.crypto.tink.shaded.protobuf.h_2
import com.tencent.midas.api.APMidasPayAPI
import com.tencent.midas.comm.APLog
import app.frames.FrameOptions
import app.media.AppRequest
import app.media.ConfigConstants
import app.request.DataRequest
import collect.PhoneThermalHelper
import app.datastore.DelegatingAdapter
import app.datastore.FileStoreHolder
import app.datastore.StoreCore
import app.migration.MigrationStep
import app.math.MathChecks
import com.bumptech.glide.signature.ObjectKey as SignatureKey
import app.executors.CallbackExecutors
import app.handler.ResultHandler
import app.gallery.MediaEntity
import timeout.Utf8Bytes
import java.io.ByteArrayOutputStream
import java.util.Collections
import java.util.Stack
import java.util.logging.Level
import java.util.logging.Logger
import app.bridge.BridgeCallback
import app.common.RequiredObject
import kotlin.collections.r_2
import kotlin.math.max
import kotlin.text.Charsets
import app.support.ImageOptions
import strings.StringUtils
import app.support.ThumbnailFuture
import app.stream.ActivityCallback
import app.stream.ICosaCallbackStub
import app.stream.InterceptRule

/**
 * Subclasses must implement updateState; resetState does nothing unless overridden.
 */
open abstract class CoreUtils {
	
	open fun resetState(value: Boolean) {}
	
	abstract fun updateState(value: Boolean)
	
	companion object  {
		@JvmField
		var stack: Stack<*>? = null
		
		@JvmStatic
		fun compressThumbnail(context: Context, entity: MediaEntity, width: Int, height: Int, format: Bitmap.CompressFormat, quality: Int, timestamp: Long, resultHandler: ResultHandler) {
			try {
				// The frame timestamp and IMMEDIATE priority travel as request options. The entity
				// version is wrapped in Glide's ObjectKey, whose value takes part in cache keys,
				// so a new version is not served from an older cached entry.
				val options = ImageOptions()
					.withOption(FrameOptions.FRAME_TIME, timestamp)
					.withPriority(Priority.IMMEDIATE)
				
				val glideRequest = com.bumptech.glide.b_2
					.c(context)
					.f()
					.a(options)
					.w(entity.source())
					.l(SignatureKey(entity.version))
				
				val thumbSize = ThumbnailFuture(width, height)
				// The same ThumbnailFuture is passed in both target positions, and its get() below
				// supplies the decoded resource that is cast to Bitmap.
				glideRequest.v(thumbSize, thumbSize, CallbackExecutors.DIRECT)
				
				val resource = thumbSize.get()
				
				val outputStream = ByteArrayOutputStream()
				(resource as Bitmap).compress(format, quality, outputStream)
				
				// The whole compressed image is sent in one reply. Nothing partial is sent before
				// compression finishes.
				resultHandler.reply(outputStream.toByteArray())
			}
			catch (error: Exception) {
				val message = error.toString()
				val handler: Handler = ResultHandler.handler
				// Any exception on the way, including a failed cast or a failing reply, ends here
				// and is reported as an error whose detail is the exception's toString().
				resultHandler.replyError("Thumbnail request error", message, null)
			}
		}
		
		@JvmStatic
		fun createDataStore(migrations: List<*>, scope: BridgeCallback, produceFile: app.window.fold.ActivityCallback): DelegatingAdapter {
			// All migrations are wrapped in a single MigrationStep, which becomes the only element
			// of the migration list. The store core is then wrapped in two DelegatingAdapter
			// layers before being returned.
			val storage = FileStoreHolder(o0_2(produceFile, 3))
			val guard = com.tencent.smtt.sdk.c_2()
			val migrationList = r_2.a(MigrationStep(migrations, null, 4))
			val core = StoreCore(storage, migrationList, guard, scope)
			
			val delegator = DelegatingAdapter(core)
			return DelegatingAdapter(delegator)
		}
		
		@JvmStatic
		fun getLayoutResourceId(context: Context, name: String): Int {
			// getIdentifier returns 0 when no layout of that name exists in the app's package, so
			// callers must check for 0.
			return context.resources.getIdentifier(name, "layout", context.packageName)
		}
		
		@JvmStatic
		fun getIdResourceId(context: Context, name: String): Int {
			return context.resources.getIdentifier(name, "id", context.packageName)
		}
		
		@JvmStatic
		fun escapeBytesToString(bytes: h_2): String {
			// The builder is sized to one character per byte. Escapes make the output longer than
			// that when they occur.
			val result = StringBuilder(bytes.size())
			
			for (index in 0 until bytes.size()) {
				val byte = bytes.e(index).toInt()
				when (byte) {
					// Java escape sequences.
					'\b'.code	-> result.append("\\b")
					'\n'.code	-> result.append("\\n")
					'\t'.code	-> result.append("\\t")
					11			-> result.append("\\v") // but no \v in Java...
					12			-> result.append("\\f")
					'\r'.code	-> result.append("\\r")
					'\"'.code	-> result.append("\\\"")
					'\''.code	-> result.append("\\\'")
					'\\'.code	-> result.append("\\\\")
					7			-> result.append("\\a")
					
					else -> {
						if (byte in 0x20..0x7e) {
							// Printable ASCII
							result.append(byte.toChar())
						} else {
							// Emit as octal for scalar < 256.
							result.append('\\')
							// Each octal digit comes from three bits, and the top digit keeps only
							// two. For example, byte 1 becomes \001 and byte 0x7f becomes \177.
							result.append((((byte ushr 6) and 0x3) + '0'.code).toChar())
							result.append((((byte ushr 3) and 0x7) + '0'.code).toChar())
							result.append((( byte         and 0x7) + '0'.code).toChar())
						}
					}
				}
			}
			return result.toString()
		}
		
		@JvmStatic
		fun dpToPx(context: Context, value: Float): Int {
			val density = context.resources.displayMetrics.density
			// Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dp at
			// density 2.625 gives 26.75, which becomes 26.
			return (value * density + 0.5f).toInt()
		}
		
		@JvmStatic
		fun readVariableBits(reader: ConfigConstants, numBits: Int, numBitsMore1: Int, numBitsMore2: Int): Int {
			// Widths above 31 are refused, because a shift of 1 by 32 or more would not produce
			// the intended mask.
			checkArgument(max(max(numBits, numBitsMore1), numBitsMore2) <= 31)
			var value = 0
			// An all-ones value in a field means "read more". For widths 5, 8 and 16 the masks are
			// 31 and 255. So a first read of 12 returns 12, reads of 31 then 40 return 71, and
			// reads of 31, 255, then 10 return 296.
			val more1Mask = (1 shl numBits) - 1
			val more2Mask = (1 shl numBitsMore1) - 1
			MathChecks.checkedAdd(MathChecks.checkedAdd(more1Mask, more2Mask), 1 shl numBitsMore2)
			
			// Returns -1 whenever the reader lacks enough bits for the next field. Any value
			// already read is discarded.
			if (reader.bitsLeft() < numBits) return -1
			value = reader.readBits(numBits)
			if (value != more1Mask) return value
			
			if (reader.bitsLeft() < numBitsMore1) return -1
			val more1Value = reader.readBits(numBitsMore1)
			value += more1Value
			if (more1Value != more2Mask) return value
			
			if (reader.bitsLeft() < numBitsMore2) return -1
			val more2Value = reader.readBits(numBitsMore2)
			value += more2Value
			return value
		}
		
		@JvmStatic
		fun toUtf8ByteString(c: String): Utf8Bytes {
			// The returned Utf8Bytes holds both the encoded bytes and the original string in its
			// text property.
			val l = c.toByteArray(Charsets.UTF_8)
			
			return Utf8Bytes(l).also {
				it.text = c
			}
		}
		
		@JvmStatic
		fun safeToString(o: Any?): String {
			// A null input yields the literal "null" instead of throwing.
			return o?.let {
				try {
					it.toString()
				} catch (e: Exception) {
					// Default toString() behavior - see Object.toString()
					val objectToString = StringUtils.concat(it.javaClass.name, "@", Integer.toHexString(System.identityHashCode(it)))
					Logger.getLogger("com.google.common.base.Strings")
							.logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for $objectToString", e)
					com.tencent.beacon.core.wup.d_2.n("<", objectToString, " threw ", e.javaClass.name, ">")
				}
			} ?: "null"
		}
		
		@JvmStatic
		fun skipSubLayerFlags(reader: ConfigConstants) {
			// The two reads must happen before the conditional skips, because each flag decides
			// whether its own later field is present. The total consumed is 13 to 24 bits.
			reader.skipBits(3)
			reader.skipBits(8)
			val hasSubLayerLevel = reader.readBit()
			val hasSubLayerReserved = reader.readBit()
			
			if (hasSubLayerLevel) {
				reader.skipBits(5)
			}
			if (hasSubLayerReserved) {
				reader.skipBits(6)
			}
		}
		
		@JvmStatic
		fun skipPredictionWeights(reader: ConfigConstants) {
			val encodingMode = reader.readBits(2)
			
			if (encodingMode == 0) {
				// Mode 0 consumes exactly two plus six bits and reads no count.
				reader.skipBits(6)
				return
			}
			
			// The count is read for every non-zero mode, including ones that skip nothing else.
			val nPredsm1 = readVariableBits(reader, 5, 8, 16)
			// If readVariableBits runs out of bits it returns -1, so nPreds becomes 0, mode 1
			// skips nothing, and the mode 2 loop never runs.
			val nPreds = nPredsm1 + 1
			
			when (encodingMode) {
				1 -> {
					// Each prediction takes seven bits, so a count value of 2 means 3 predictions
					// and 21 bits skipped.
					reader.skipBits(nPreds*7)
				}
				2 -> {
					val isWeightBase5 = reader.readBit()
					// The flag chooses both the multiplier and the field widths. When it is set,
					// base 1 with 7 and 8 bits is used; otherwise base 5 with 5 and 6 bits.
					val base = if (isWeightBase5) 1 else 5
					val weightBits = if (isWeightBase5) 7 else 5
					val orderBits = if (isWeightBase5) 8 else 6
					
					var i = 0
					while (i < nPreds) {
						val absolutePreds: Int
						val loconflictZero = reader.readBit()
						if (loconflictZero) {
							reader.skipBits(7)
							absolutePreds = 0
						} else {
							// Because of short-circuiting, the weight field is read only when the
							// two-bit value equals 3.
							val implicitFirst =  (reader.readBits(2) == 3 && reader.readBits(weightBits)*base != 0)
							if (implicitFirst) {
								reader.skipBit()
							}
							
							absolutePreds = reader.readBits(orderBits)*base
							// Values 0 and 180 carry no extra bit here or in the check below. With
							// base 5, an order field of 36 gives 180.
							if (absolutePreds != 0 && absolutePreds != 180) {
								reader.skipBit()
							}
							reader.skipBit()
						}
						
						if (!(absolutePreds == 0 || absolutePreds == 180)) {
							if (reader.readBit()) {
								// When the extra bit is set, the loop advances by two, so one
								// iteration accounts for two predictions.
								i++
							}
						}
						i++
					}
				}
			}
		}
		
		@JvmStatic
		fun checkArgument(expression: Boolean) {
			if (!expression) {
				throw IllegalArgumentException()
			}
		}
		
		@JvmStatic
		fun checkArgumentObject(expression: Boolean, errorMessageTemplate: String, errorMessageArg: Any?) {
			if (!expression) {
				// The message is built only on the failure path, so passing a template and
				// argument costs nothing when the check holds.
				throw IllegalArgumentException(android.support.v4.media.session.a_2.w(errorMessageTemplate, errorMessageArg))
			}
		}
		
		@JvmStatic
		fun checkArgumentComparable(expression: Boolean, errorMessageTemplate: String, errorMessageArg1: Any?, errorMessageArg2: Comparable<*>?) {
			if (!expression) {
				throw IllegalArgumentException(android.support.v4.media.session.a_2.w(errorMessageTemplate, errorMessageArg1, errorMessageArg2))
			}
		}
		
		@JvmStatic
		fun checkArgumentLong(expression: Boolean, errorMessageTemplate: String, errorMessageArg: Long) {
			if (!expression) {
				throw IllegalArgumentException(android.support.v4.media.session.a_2.w(errorMessageTemplate, errorMessageArg))
			}
		}
		
		@JvmStatic
		fun checkArgumentLongs(expression: Boolean, errorMessageTemplate: String, errorMessageArg1: Long, errorMessageArg2: Long) {
			if (!expression) {
				throw IllegalArgumentException(android.support.v4.media.session.a_2.w(errorMessageTemplate, errorMessageArg1, errorMessageArg2))
			}
		}
		
		@JvmStatic
		fun checkArgumentInt(errorMessageArg: Int, errorMessageTemplate: String, expression: Boolean) {
			if (!expression) {
				throw IllegalArgumentException(android.support.v4.media.session.a_2.w(errorMessageTemplate, errorMessageArg))
			}
		}
		
		@JvmStatic
		fun checkArgumentInts(errorMessageArg1: Int, errorMessageTemplate: String, errorMessageArg2: Int, expression: Boolean) {
			if (!expression) {
				throw IllegalArgumentException(android.support.v4.media.session.a_2.w(errorMessageTemplate, errorMessageArg1, errorMessageArg2))
			}
		}
		
		@JvmStatic
		fun checkArgumentMessage(errorMessage: String?, expression: Boolean) {
			if (!expression) {
				// A null message becomes the text "null" through toString on a nullable value.
				throw IllegalArgumentException(errorMessage.toString())
			}
		}
		
		@JvmStatic
		fun checkState(expression: Boolean) {
			if (!expression) {
				throw IllegalStateException()
			}
		}
		
		@JvmStatic
		fun checkStateMessage(errorMessage: String?, expression: Boolean) {
			if (!expression) {
				throw IllegalStateException(errorMessage.toString())
			}
		}
		
		@JvmStatic
		fun checkNotNullMessage(reference: Any?, errorMessage: String) {
			if (reference == null) {
				throw NullPointerException(errorMessage)
			}
		}
		
		@JvmStatic
		fun requireNonNullObject(obj: RequiredObject?) {
			if (obj == null) {
				throw NullPointerException()
			}
		}
		
		@JvmStatic
		fun checkElementIndex(index: Int, size: Int) {
			// An index equal to size is rejected here, while checkPositionIndex accepts it.
			if (index < 0 || index >= size) {
				val invalidIndexMessage = if (index < 0) badIndexMessage(index, size, "index") else {
					// A negative size is reported as an IllegalArgumentException instead of an
					// index error, but only once the index is known to be non-negative.
					if (size < 0) {
						throw IllegalArgumentException(StringUtils.concatInt(size, "negative size: "))
					}
					android.support.v4.media.session.a_2.w("%s (%s) must be less than size (%s)", "index", index, size)
				}
				throw IndexOutOfBoundsException(invalidIndexMessage)
			}
		}
		
		@JvmStatic
		fun checkPositionIndex(index: Int, size: Int) {
			if (index < 0 || index > size) {
				throw IndexOutOfBoundsException(badIndexMessage(index, size, "index"))
			}
		}
		
		@JvmStatic
		fun checkPositionIndexes(start: Int, end: Int, size: Int) {
			if (start < 0 || end < start || end > size) {
				val invalidIndexMessage = when {
					// Start problems are reported before end problems. For start 5, end 3 and size
					// 10, neither bound is out of range, so the order message is used.
					start < 0 || start > size	-> badIndexMessage(start, size, "start index")
					end < 0 || end > size		-> badIndexMessage(end, size, "end index")
					else						-> android.support.v4.media.session.a_2.w("end index (%s) must not be less than start index (%s)", end, start)
				}
				throw IndexOutOfBoundsException(invalidIndexMessage)
			}
		}
		
		/**
		 * Replaces each "%s" in the template with the next argument, in order.
		 * Arguments left over once the placeholders run out are appended in square brackets.
		 */
		@JvmStatic
		fun String.format(vararg args: Any?): String {
			val argumentCount = args.size
			
			// Initialise the result with the template's length plus room for the arguments
			val result = StringBuilder(length + (argumentCount * 16))
			var templateStart = 0
			val placeholder = "%s"
			var placeholderStart: Int
			var templateEnd: Int
			var i = 0
			
			// Iterate through the template string
			while (i < argumentCount) {
				// Identify the placeholder's index
				placeholderStart = indexOf(placeholder, templateStart)
				
				// Break the loop when no more placeholders exist
				if (placeholderStart == -1) {
					// Once placeholders run out, the loop stops, and the remaining arguments go
					// into the bracket list below. For example, "x=%s" with 1, 2, 3 gives "x=1 [2,
					// 3]".
					break
				}
				
				// Append the template text that precedes the placeholder
				templateEnd = placeholderStart
				result.append(this, templateStart, templateEnd)
				
				// Append the argument in place of the placeholder
				result.append(safeToString(args[i]))
				
				// Calculate the index of the character after the placeholder (+2 for "%s")
				templateStart = placeholderStart + 2
				
				++i
			}
			
			// Append the rest of the template
			templateEnd = this.length
			// Placeholders beyond the argument count stay as literal text. For example, "%s is %s"
			// with only "a" gives "a is %s".
			result.append(this, templateStart, templateEnd)
			
			// Check if there are any arguments provided that weren't consumed by placeholders.
			// If so, append all remaining arguments enclosed in square brackets
			if (i < argumentCount) {
				var separator = " ["
				
				// Iterate through the excess arguments
				do {
					// Append each excess argument in a formatted manner
					result.append(separator).append(safeToString(args[i++]))
					separator = ", "
				} while (i < argumentCount)
				
				// Append the closing square bracket
				result.append(']')
			}
			
			return result.toString()
		}
		
		@JvmStatic
		fun badIndexMessage(index: Int, size: Int, desc: String): String {
			return when {
				// A negative index is checked before a negative size, so index -1 with size -5
				// reports the index.
				index < 0	-> android.support.v4.media.session.a_2.w("%s (%s) must not be negative", desc, index)
				size < 0	-> throw IllegalArgumentException(StringUtils.concatInt(size, "negative size: "))
				else		-> android.support.v4.media.session.a_2.w("%s (%s) must not be greater than size (%s)", desc, index, size)
			}
		}
		
		@JvmStatic
		fun buildRequest(source: ICosaCallbackStub, baseUrl: String, range: ActivityCallback, flags: Int): DataRequest {
			val emptyHeaders: Map<*, *> = Collections.EMPTY_MAP
			val uri = AppRequest.resolveToUri(baseUrl, range.reference)
			val cacheKey = source.cacheKey()
			// When the source has no cache key, the key is the first base URL resolved against the
			// range reference. This requires baseUrls to be non-empty.
			val key = cacheKey ?: AppRequest.resolveToUri((source.baseUrls.get(0) as InterceptRule).url, range.reference).toString()
			checkNotNullMessage(uri, "The uri must be set.")
			// The request covers the byte range given by the range's start and length, and carries
			// the caller's flags.
			return DataRequest(
				uri,
				1,
				null,
				PhoneThermalHelper.EMPTY,
				range.start,
				range.length,
				key,
				flags
			)
		}
		
		@JvmStatic
		fun stripCmcdQuery(uri: Uri): Uri {
			var Muri = uri
			// The isHierarchical test runs first because Android's Uri query accessors throw on
			// opaque URIs. Such URIs, and those without CMCD, are returned unchanged.
			if (Muri.isHierarchical && Muri.getQueryParameter("CMCD") != null) {
				val builder = Muri.buildUpon()
				builder.clearQuery()
				// The query is rebuilt from its names, and every value of a repeated parameter is
				// appended again. Only the CMCD entries are left out.
				for (queryParameter in Muri.queryParameterNames) {
					if ("CMCD" != queryParameter) {
						for (value in Muri.getQueryParameters(queryParameter)) {
							builder.appendQueryParameter(queryParameter, value)
						}
					}
				}
				Muri = builder.build()
			}
			return Muri
		}
		
		@JvmStatic
		fun isUnsafeMethod(method: String): Boolean {
			// The comparison is case-sensitive, so any method other than exactly "GET" or "HEAD",
			// including "get", counts as unsafe.
			return "GET" != method && "HEAD" != method
		}
		
		
		
		@JvmStatic
		fun getApplicationPackageName(): String {
			var str = ""
			try {
				val context = APMidasPayAPI.fromApplicationContext
				
				if (context != null) {
					val packageManager = context.packageManager
					if (packageManager != null) {
						// The package name is looked up through the package manager using the
						// context's own package name.
						str = packageManager.getPackageInfo(context.packageName, 0).packageName
					}
				}
				
				
			} catch (th: Exception) {
				// Failures are logged and leave the result empty. The same empty result comes back
				// when no context or package manager is available.
				APLog.i("APMidasCommMethod", "getApplicationPackageName error:$th")
			}
			return str
		}
	}
}
