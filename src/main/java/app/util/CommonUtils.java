/*
 * Static helpers gathered in one abstract class: topic-string checks, RC4-encrypted appends to a
 * size-capped log file, stream copying, parcel writing, scroll-bar arithmetic, push-intent
 * dispatch, native DNS string crypto, stored device identifiers and themed drawable lookup. The
 * shared state is the static log stream, the cached preferences and the logEnabled switch.
 * appendEncryptedLog reuses the log stream across calls until the file is rotated. saveDeviceId
 * and getDeviceId share the preferences, and getDrawableCompat clears logEnabled after a
 * NoClassDefFoundError. The parcel helpers must be paired: beginParcelHeader returns a position
 * that endParcelHeader later needs to backfill the payload length.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.RoundedCorner;
import android.view.View;

import androidx.recyclerview.widget.a0_2;
import androidx.recyclerview.widget.n0_2;
import androidx.recyclerview.widget.x0_2;

import com.google.android.gms.internal.play_billing.a6_2;
import com.tencent.itop.httpdns.base.jni.Jni;
import com.tencent.smtt.sdk.c0_2;

import app.storage.AsyncRunner;
import app.service.ServiceHolder;
import cmac.CmacPrimitive;
import config.Config;
import corners.CornerInfo;
import dnscrypt.DnsCryptLoader;
import drawable.DrawableLoader;
import hex.HexUtils;
import httpdns.HttpDnsLogger;
import app.keyset.KeysetWrapper;
import crypto.cmac.AesCmacKey;
import crypto.cmac.PrfPrimitive;
import app.push.IntentMessageTask;
import push.PushClient;
import push.PushClientHolder;
import pushlog.PushLog;
import resources.ResourceLocks;
import crypto.util.SecretKeyBytes;
import app.core.ProviderLookup;
import stream.ByteReader;
import stream.ByteWriter;
import strings.StringUtils;
import theme.ThemeWrapper;
import timeout.TimeoutMessage;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Declares three abstract members for subclasses and implements PrfPrimitive; every helper below
 * is static and needs no instance.
 */
public abstract class CommonUtils implements PrfPrimitive {
    /**
     * Within this class it only gates the themed path in getDrawableCompat, and it is set false
     * for good once that path throws NoClassDefFoundError; volatile so the change is seen by all
     * threads.
     */
    public static volatile boolean logEnabled = true;
    public static String nullMarker = "NULL";
    public static int defaultTimeout = 2000;
    /**
     * Append stream for appendEncryptedLog, left open between calls, guarded by that method's
     * class-level lock and replaced when the file is rotated.
     */
    public static BufferedOutputStream logStream;
    /**
     * Cached "tsui" preferences, opened lazily by saveDeviceId and reassigned on every getDeviceId
     * call.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Checks a topic: its UTF-8 length must be 1 to 65535 bytes. With wildcard true, '#' and '+'
     * are allowed under placement rules; with wildcard false, any occurrence is rejected. Every
     * failure throws IllegalArgumentException.
     */
    public static void validateTopic(String topic, boolean wildcard) {
        int byteLength;
        try {
            byteLength = topic.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
        if (byteLength < 1 || byteLength > 65535) {
            throw new IllegalArgumentException(String.format("Invalid topic length, should be in range[%d, %d]!", new Integer(1), new Integer(65535)));
        } else if (wildcard) {
            boolean foundWildcard = false;
            // After this loop foundWildcard is true only when the whole topic is exactly "#" or
            // "+", and such a topic passes with no further checks.
            for (String wildcardTopic : new String[]{"#", "+"}) {
                if (foundWildcard || wildcardTopic.equals(topic)) {
                    foundWildcard = true;
                } else {
                    foundWildcard = false;
                }
            }
            if (!foundWildcard) {
                int countMatches;
                // Counts '#' occurrences; the loop resumes one character past each match so every
                // occurrence is counted.
                if (topic.length() == 0 || "#".length() == 0) {
                    countMatches = 0;
                } else {
                    countMatches = 0;
                    int pos = 0;
                    while (true) {
                        pos = topic.toString().indexOf("#", pos);
                        if (pos == -1) {
                            break;
                        }
                        countMatches++;
                        pos++;
                    }
                }
                // '#' may appear once and only as the final "/#" level, e.g. "a/b/#" passes while
                // "a/#/b", "a#" and "a/#/#" throw.
                if (countMatches > 1 || (topic.contains("#") && !topic.endsWith("/#"))) {
                    throw new IllegalArgumentException("Invalid usage of multi-level wildcard in topic string: " + topic);
                }
                char wildcardChar = "+".charAt(0);
                char separator = "/".charAt(0);
                char[] chars = topic.toCharArray();
                int length = chars.length;
                int i = 0;
                while (i < length) {
                    char prev;
                    int i2 = i - 1;
                    if (i2 >= 0) {
                        prev = chars[i2];
                    } else {
                        prev = 0;
                    }
                    // prev and next use 0 for the string's start and end, so "+/a", "a/+/b" and
                    // "a/+" pass, while "a+" and "+b" throw.
                    char next = i + 1 < length ? chars[i + 1] : 0;
                    // A single-level wildcard must stand alone between separators
                    if (chars[i] != wildcardChar || ((prev == separator || prev == 0) && (next == separator || next == 0))) {
                        i++;
                    } else {
                        throw new IllegalArgumentException(StringUtils.concat("Invalid usage of single-level wildcard in topic string '", topic, "'!"));
                    }
                }
            }
        } else {
            // Scans for any '#' or '+'; the surrogate-pair clause only matters for high-surrogate
            // search characters, which neither is.
            char[] chars2 = "#+".toCharArray();
            boolean foundMlWc;
            if (topic.length() == 0 || chars2 == null || chars2.length == 0) {
                foundMlWc = false;
            } else {
                boolean foundWildcard2 = false;
                int source2Len = topic.length();
                int chars2Len = chars2.length;
                int sourceEnd = source2Len - 1;
                int chars2End = chars2Len - 1;
                int i3 = 0;
                while (true) {
                    if (i3 >= source2Len) {
                        foundWildcard2 = false;
                        break;
                    }
                    char character = topic.charAt(i3);
                    for (int j = 0; j < chars2Len; j++) {
                        if (chars2[j] == character && (!Character.isHighSurrogate(character) || j == chars2End || (i3 < sourceEnd && chars2[j + 1] == topic.charAt(i3 + 1)))) {
                            foundWildcard2 = true;
                            break;
                        }
                    }
                    if (foundWildcard2) {
                        break;
                    }
                    i3++;
                }
                foundMlWc = foundWildcard2;
            }
            if (foundMlWc) {
                throw new IllegalArgumentException("The topic name MUST NOT contain any wildcard characters (#+)");
            }
        }
    }

    public abstract Config getConfig();

    public abstract long getTimeout();

    public abstract void dispatchMessage(TimeoutMessage timeoutMessage);

    /**
     * Appends one record through the shared logStream: the timestamp bytes, the RC4 ciphertext of
     * content, then two newline bytes. If encryption returns null, the content bytes are written
     * alone with no timestamp or separator. All I/O errors are swallowed, so a failed write loses
     * the record; synchronized because logStream is static.
     */
    public static synchronized void appendEncryptedLog(File file, String rc4Key, byte[] timestamp, String content) {
        byte[] encrypted = encryptRc4(rc4Key, content);
        // Plain content is only written when encryption failed
        if (encrypted != null) {
            content = null;
        }
        try {
            file.getParentFile().mkdirs();
            // Rotation: once the file exceeds 2097152 bytes (2 MiB) the stream is closed and the
            // file deleted and recreated empty, so older records are dropped, not archived.
            if (file.isFile() && file.exists() && file.length() > 2097152) {
                closeQuietly(logStream);
                logStream = null;
                file.delete();
                file.createNewFile();
            }
            if (logStream == null) {
                // Opened in append mode, so earlier records in the file are kept until rotation.
                logStream = new BufferedOutputStream(new FileOutputStream(file, true));
            }
            if (content != null) {
                logStream.write(content.getBytes());
            } else {
                logStream.write(timestamp);
                logStream.write(encrypted);
                logStream.write(new byte[]{((byte) 10), ((byte) 10)});
            }
        } catch (Throwable th) {
        }
        // Flushed after every call so no record stays buffered between calls.
        if (logStream != null) {
            try {
                logStream.flush();
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Closes through the system-call wrapper; an ErrnoException is only logged, never rethrown.
     */
    public static void closeFileDescriptor(FileDescriptor descriptor) {
        try {
            Os.close(descriptor);
        } catch (ErrnoException e) {
            Log.e("ExifInterfaceUtils", "Error closing fd.", e);
        }
    }

    /**
     * Null is a no-op; checked exceptions from close are swallowed while runtime ones are
     * rethrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hands the intent to an IntentMessageTask on AsyncRunner.executor only after confirming push
     * support; a null context or intent, or missing support, just logs a warning and returns.
     */
    public static void parseIntent(Context context, Intent intent, ServiceHolder callback) {
        if (context == null) {
            PushLog.warn("context is null , please check param of parseIntent()");
            return;
        }
        if (intent == null) {
            PushLog.warn("intent is null , please check param of parseIntent()");
            return;
        }
        PushClient client = PushClientHolder.instance;
        // The shared PushClient keeps the application context, set once on first use, rather than
        // the caller's context.
        if (client.context == null) {
            client.context = context.getApplicationContext();
        }
        String pushPackage = PushClient.getPushPackage(client.context);
        boolean installed = com.bumptech.glide.d_2.j(client.context, pushPackage);
        boolean supported = false;
        // Support needs three things: d_2.j true for the push package, d_2.h at least 1019, and
        // the package's meta-data boolean "supportOpenPush" set true.
        if (installed && com.bumptech.glide.d_2.h(client.context, pushPackage) >= 1019) {
            Context pushContext = client.context;
            ApplicationInfo applicationInfo;
            try {
                // 128 is PackageManager.GET_META_DATA, needed for metaData to be filled in.
                applicationInfo = pushContext.getPackageManager().getApplicationInfo(pushPackage, 128);
            } catch (PackageManager.NameNotFoundException e) {
                PushLog.warn("isSupportPush NameNotFoundException:" + e.getMessage());
                applicationInfo = null;
            }
            if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.getBoolean("supportOpenPush", false)) {
                supported = true;
            }
        }
        PushLog.debug("PushService", "isSupportPushInner -- " + supported);
        if (!supported) {
            PushLog.warn("push is null ,please check system has push");
            return;
        }
        IntentMessageTask task = new IntentMessageTask(context, intent, callback);
        AsyncRunner.executor.execute(task);
    }

    /**
     * Returns 0 when manager.u() or state.b() is 0 or either view is null. Without smoothing the
     * offset is itemsBefore; with it, itemsBefore is scaled by the average span per position and
     * the gap orientation.j() minus e(view1) is added.
     */
    public static int computeScrollOffset(x0_2 state, a0_2 orientation, View view1, View view2, n0_2 manager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        if (manager.u() == 0 || state.b() == 0 || view1 == null || view2 == null) {
            return 0;
        }
        int minPosition = Math.min(n0_2.C(view1), n0_2.C(view2));
        int maxPosition = Math.max(n0_2.C(view1), n0_2.C(view2));
        // Normally the smaller C of the two views; with reverseLayout, state.b() minus the larger
        // C minus 1, floored at 0, e.g. 100 and 20 give 79.
        int itemsBefore = reverseLayout ? Math.max(0, (state.b() - maxPosition) - 1) : Math.max(0, minPosition);
        if (!smoothScrollbarEnabled) {
            return itemsBefore;
        }
        // E.g. itemsBefore 10, b(view2) minus e(view1) of 500 over positions 10 to 14 (5
        // positions) gives 100 per position, so 1000; with j() 0 and e(view1) -30 the result is
        // 1030.
        return Math.round((((float) itemsBefore) * (((float) Math.abs(orientation.b(view2) - orientation.e(view1))) / ((float) (Math.abs(n0_2.C(view1) - n0_2.C(view2)) + 1)))) + ((float) (orientation.j() - orientation.e(view1))));
    }

    /**
     * Same guards as computeScrollOffset. Without smoothing the range is state.b(); with it, the
     * span b(view2) minus e(view1) divided by the positions covered, times state.b(), truncated by
     * the int cast, e.g. span 500 over 5 positions with state.b() 100 gives 10000.
     */
    public static int computeScrollRange(x0_2 state, a0_2 orientation, View view1, View view2, n0_2 manager, boolean smoothScrollbarEnabled) {
        if (manager.u() == 0 || state.b() == 0 || view1 == null || view2 == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return state.b();
        }
        return (int) ((((float) (orientation.b(view2) - orientation.e(view1))) / ((float) (Math.abs(n0_2.C(view1) - n0_2.C(view2)) + 1))) * ((float) state.b()));
    }

    /**
     * Without smoothing, the positions between the two views inclusive, e.g. C values 10 and 14
     * give 5; with smoothing, the span b(view2) minus e(view1) capped at orientation.k(). The
     * guards give 0 as before.
     */
    public static int computeScrollExtent(x0_2 state, a0_2 orientation, View view1, View view2, n0_2 manager, boolean smoothScrollbarEnabled) {
        if (manager.u() != 0 && state.b() != 0 && view1 != null && view2 != null) {
            if (!smoothScrollbarEnabled) {
                return Math.abs(n0_2.C(view1) - n0_2.C(view2)) + 1;
            }
            int extent = orientation.b(view2) - orientation.e(view1);
            return Math.min(orientation.k(), extent);
        }
        return 0;
    }

    /**
     * Packs i into the low 16 bits and i2 into the high 16 bits of one int, e.g. 3 and 4 give
     * 0x00040003; bits of i above 16 would overlap i2.
     */
    public static void writeShortPair(Parcel parcel, int i, int i2) {
        parcel.writeInt(i | (i2 << 16));
    }

    /**
     * Writes i with all upper 16 bits set, then a zero placeholder int, and returns the position
     * just after the placeholder, which endParcelHeader needs.
     */
    public static int beginParcelHeader(Parcel parcel, int i) {
        parcel.writeInt(i | -65536);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Seeks back to i-4, the placeholder, writes the payload byte count, then restores the
     * position so writing continues. E.g. i 8 and current position 20 store 12.
     */
    public static void endParcelHeader(Parcel parcel, int i) {
        int dataPosition = parcel.dataPosition();
        parcel.setDataPosition(i - 4);
        parcel.writeInt(dataPosition - i);
        parcel.setDataPosition(dataPosition);
    }

    public static void writeParcelable(Parcel parcel, int i, Parcelable parcelable, int i2) {
        // A null parcelable writes nothing, not even a header.
        if (parcelable != null) {
            int headerPosition = beginParcelHeader(parcel, i);
            parcelable.writeToParcel(parcel, i2);
            endParcelHeader(parcel, headerPosition);
        }
    }

    /**
     * Layout: header, element count, then per element either int 0 for null or a byte-length int
     * followed by the element's bytes.
     */
    public static void writeParcelableArray(Parcel parcel, int i, Parcelable[] parcelableArr, int i2) {
        if (parcelableArr != null) {
            int headerPosition = beginParcelHeader(parcel, i);
            int length = parcelableArr.length;
            parcel.writeInt(length);
            for (Parcelable parcelable : parcelableArr) {
                if (parcelable == null) {
                    parcel.writeInt(0);
                } else {
                    int dataPosition = parcel.dataPosition();
                    // Placeholder, overwritten below with the element's byte length once it is
                    // known.
                    parcel.writeInt(1);
                    int dataPosition2 = parcel.dataPosition();
                    parcelable.writeToParcel(parcel, i2);
                    int dataPosition3 = parcel.dataPosition();
                    parcel.setDataPosition(dataPosition);
                    parcel.writeInt(dataPosition3 - dataPosition2);
                    parcel.setDataPosition(dataPosition3);
                }
            }
            endParcelHeader(parcel, headerPosition);
        }
    }

    public static void writeParcelString(Parcel parcel, int i, String str) {
        // A null string writes nothing.
        if (str != null) {
            int headerPosition = beginParcelHeader(parcel, i);
            parcel.writeString(str);
            endParcelHeader(parcel, headerPosition);
        }
    }

    /**
     * An int[] is widened into a new array; a long[] is returned as the same instance, so changes
     * to the result reach the input; anything else, including null, gives null.
     */
    public static long[] toLongArray(Serializable param) {
        if (param instanceof int[]) {
            int[] ints = (int[]) param;
            long[] longs = new long[ints.length];
            for (int i = 0; i < ints.length; i++) {
                longs[i] = (long) ints[i];
            }
            return longs;
        } else if (param instanceof long[]) {
            return (long[]) param;
        } else {
            return null;
        }
    }

    /**
     * Retries compareAndSet while the field still holds expe, so a spurious failure is retried;
     * returns false only once a different value has been stored.
     */
    public static boolean compareAndSetLoop(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, a6_2 target, Object expe, Object update) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(target, expe, update)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(target) == expe);
        return false;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1; neither stream is closed or flushed here.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        while (true) {
            int count = inputStream.read(buffer);
            if (count != -1) {
                outputStream.write(buffer, 0, count);
            } else {
                return;
            }
        }
    }

    /**
     * Copies exactly count bytes through an 8192-byte buffer. Each read must return the full
     * amount asked for; a short read throws IOException. E.g. count 10000 reads 8192 then 1808; a
     * count of 0 or less copies nothing.
     */
    public static void copyFully(ByteReader byteReader, ByteWriter byteWriter, int count) throws IOException {
        int chunkSize;
        byte[] bArr = new byte[8192];
        while (count > 0) {
            chunkSize = byteReader.read(bArr, 0, Math.min(count, bArr.length));
            if (chunkSize == Math.min(count, bArr.length)) {
                count -= chunkSize;
                byteWriter.write(bArr, 0, chunkSize);
            } else {
                throw new IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.");
            }
        }
    }

    /**
     * Always builds a CmacPrimitive from the key bytes. If ProviderLookup gives a provider that
     * offers "AESCMAC", it is wrapped in a KeysetWrapper with a c0_2 built from the same bytes and
     * provider; otherwise, or on any GeneralSecurityException, the plain CmacPrimitive is
     * returned.
     */
    public static PrfPrimitive createCmacPrimitive(AesCmacKey aesCmacKey) throws GeneralSecurityException {
        CmacPrimitive cmacPrimitive = new CmacPrimitive(((SecretKeyBytes) aesCmacKey.keyMaterial.bytes).toByteArray());
        try {
            Provider provider = ProviderLookup.getProvider();
            if (provider != null) {
                // The returned Mac is not kept; the call serves to throw when the provider lacks
                // AESCMAC, which sends control to the fallback.
                Mac.getInstance("AESCMAC", provider);
                return new KeysetWrapper(4, cmacPrimitive, new c0_2(((SecretKeyBytes) aesCmacKey.keyMaterial.bytes).toByteArray(), provider));
            }
            // Caught just below, so a missing provider also falls back to the plain primitive.
            throw new GeneralSecurityException("Conscrypt not available");
        } catch (GeneralSecurityException e) {
            return cmacPrimitive;
        }
    }

    /**
     * Reads an id from the "uifa" preferences; if it is empty or contains "unknown", stores with
     * apply and returns Build.FINGERPRINT followed by a random int in [0, 2147483646). Any
     * exception returns "unknown" without storing it, so later calls try again.
     */
    public static String getFingerprintId(Context context) {
        String str;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("uifa", 0);
            String string = sharedPreferences.getString(com.tencent.beacon.core.wup.d_2.c(10), "");
            if (TextUtils.isEmpty(string) || string.contains("unknown")) {
                int nextInt = new Random().nextInt(2147483646);
                str = Build.FINGERPRINT + nextInt;
                sharedPreferences.edit().putString(com.tencent.beacon.core.wup.d_2.c(10), str).apply();
                return str;
            }
            str = string;
            return str;
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Hex-decodes value and passes the bytes to Jni.dnsCrypt with mode 0; key is only checked for
     * being non-empty and is not passed on. Empty inputs, a native failure (logged at level 5) or
     * any exception give "".
     */
    public static String decryptDnsHex(String value, String key) {
        byte[] data;
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            try {
                // Reading the field makes sure its class is initialised
                Pattern hexPattern = HexUtils.pattern;
                if (TextUtils.isEmpty(value)) {
                    data = new byte[0];
                } else {
                    int len = value.length();
                    data = new byte[(len / 2)];
                    // Two hex digits per byte, e.g. "4f" gives 0x4F; an odd-length value throws on
                    // charAt(i + 1), which the outer catch turns into "".
                    for (int i = 0; i < len; i += 2) {
                        data[i / 2] = (byte) ((Character.digit(value.charAt(i), 16) << 4) + Character.digit(value.charAt(i + 1), 16));
                    }
                }
                // Reading the field makes sure the native library is set up
                int loaderStatus = DnsCryptLoader.status;
                byte[] decrypted;
                try {
                    decrypted = Jni.dnsCrypt(data, 0);
                } catch (Throwable th) {
                    HttpDnsLogger.log(5, null, "dns Crypt failed");
                    decrypted = null;
                }
                return decrypted != null ? new String(decrypted) : "";
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Reverse of decryptDnsHex: the UTF-8 bytes go to Jni.dnsCrypt with mode 1 and the result is
     * hex-encoded. Empty inputs, a null or empty native result, or any exception give "".
     */
    public static String encryptDnsHex(String value, String key) {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            try {
                byte[] bytes = value.getBytes("utf-8");
                // Reading the field makes sure the native library is set up
                int loaderStatus = DnsCryptLoader.status;
                byte[] encrypted;
                try {
                    encrypted = Jni.dnsCrypt(bytes, 1);
                } catch (Throwable th) {
                    HttpDnsLogger.log(5, null, "dns Crypt failed");
                    encrypted = null;
                }
                // Reading the field makes sure its class is initialised
                Pattern hexPattern = HexUtils.pattern;
                if (encrypted != null && encrypted.length != 0) {
                    char[] hex = new char[encrypted.length * 2];
                    for (int i = 0; i < encrypted.length; i++) {
                        byte current = encrypted[i];
                        int pos = i * 2;
                        char[] digits = HexUtils.hexDigits;
                        // High nibble first, e.g. byte 0xA7 yields hexDigits[10] then
                        // hexDigits[7]; the 0xf masks drop sign extension from negative bytes.
                        hex[pos + 1] = digits[current & 0xf];
                        hex[pos] = digits[(byte) (current >>> 4) & 0xf];
                    }
                    return new String(hex);
                }
                return "";
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public static void saveDeviceId(Context context, String value) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("tsui", 0);
        }
        prefsEditor = prefs.edit();
        prefsEditor.putString("tsui", value);
        // commit writes synchronously, so the value is stored before getDeviceId returns it.
        prefsEditor.commit();
    }

    /**
     * Returns the stored "tsui" id when non-empty. Otherwise joins three parts with "|":
     * Build.FINGERPRINT plus a random int, getFingerprintId's value, and a dash-free UUID built
     * from hash codes; the joined string is hashed with SHA1 into 40 uppercase hex characters,
     * stored and returned.
     */
    public static String getDeviceId(Context context) {
        String uuid;
        Context appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("tsui", 0);
        if (!(prefs == null || prefs == null)) {
            String deviceId = prefs.getString("tsui", "");
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        }
        StringBuilder buffer = new StringBuilder();
        int randomId = new Random().nextInt(2147483646);
        String id1 = Build.FINGERPRINT + randomId;
        String id2 = getFingerprintId(context);
        try {
            String removableId = DeviceInfo.getId(context);
            // The UUID's high half is the hash code of a random number followed by single digits
            // (each a length mod 10) of several Build fields, DeviceInfo.getId and the fingerprint
            // id; its low half is the fingerprint id's hash code. Any exception leaves this part
            // empty.
            String md5String = "" + new Random().nextInt(2147483646) + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) + (removableId.length() % 10) + (Build.PRODUCT.length() % 10) + (getFingerprintId(context).length() % 10);
            uuid = new UUID((long) md5String.hashCode(), (long) getFingerprintId(context).hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            uuid = "";
        }
        String id3 = uuid.replace("-", "");
        if (id1 != null && id1.length() > 0) {
            buffer.append(id1).append("|");
        }
        if (id2 != null && id2.length() > 0) {
            buffer.append(id2).append("|");
        }
        if (id3 != null && id3.length() > 0) {
            buffer.append(id3);
        }
        // id1 is never empty because a number is always appended, so this branch is always
        // entered.
        if (buffer.length() > 0) {
            String md5String2;
            try {
                byte[] md5Bytes;
                String buffer2 = buffer.toString();
                try {
                    MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                    sha1.reset();
                    sha1.update(buffer2.getBytes("UTF-8"));
                    md5Bytes = sha1.digest();
                } catch (Exception e2) {
                    // If SHA1 is unavailable the array is empty, giving an empty hex string and
                    // the random-UUID fallback below.
                    md5Bytes = "".getBytes();
                }
                StringBuilder md5 = new StringBuilder();
                for (byte outputByte : md5Bytes) {
                    String outputStr = Integer.toHexString(outputByte & 255);
                    // Pads single-digit bytes, e.g. 0x05 becomes "05", keeping two characters per
                    // byte.
                    if (outputStr.length() == 1) {
                        md5.append("0");
                    }
                    md5.append(outputStr);
                }
                md5String2 = md5.toString().toUpperCase(Locale.CHINA);
            } catch (Exception e3) {
                md5String2 = "";
            }
            if (md5String2 != null && md5String2.length() > 0) {
                saveDeviceId(context, md5String2);
                return md5String2;
            }
        }
        // Fallback: a random UUID without dashes, 32 hex characters, also stored.
        String deviceId2 = UUID.randomUUID().toString().replace("-", "");
        saveDeviceId(context, deviceId2);
        return deviceId2;
    }

    /**
     * Byte-wise prefix check; a null prefix gives false, an empty one true, and a null data array
     * throws NullPointerException.
     */
    public static boolean startsWith(byte[] data, byte[] prefix) {
        if (prefix != null && data.length >= prefix.length) {
            for (int k = 0; k < prefix.length; k++) {
                if (data[k] != prefix[k]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns three ASCII decimal digits giving the RC4 ciphertext length, then the ciphertext;
     * RC4 output is as long as the UTF-8 input, so 42 bytes of content give "042" plus 42 bytes.
     * Only three digits are copied, so the header is exact up to 999. A null ciphertext or any
     * exception returns null.
     */
    public static byte[] encodeLengthPrefixed(String key, String content) {
        try {
            Object[] objArr = new Object[1];
            byte[] encryptedBytes = encryptRc4Bytes(key, content);
            objArr[0] = Integer.valueOf(encryptedBytes.length);
            String lengthStr = String.format("%03d", objArr);
            byte[] result = new byte[(encryptedBytes.length + 3)];
            result[0] = (byte) lengthStr.charAt(0);
            result[1] = (byte) lengthStr.charAt(1);
            result[2] = (byte) lengthStr.charAt(2);
            System.arraycopy(encryptedBytes, 0, result, 3, encryptedBytes.length);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cubic ease-in-out from 0 to timeFactor over timeDuration: a rising cubic for the first half,
     * its mirror for the second. E.g. duration 2, factor 10: time 0.5 gives 0.625, time 1 gives 5,
     * time 1.5 gives 9.375, time 2 gives 10.
     */
    public static float easeInOutCubic(float timeDiff, float timeFactor, float timeDuration) {
        float t = timeDiff / (timeDuration / 2.0f);
        if (t < 1.0f) {
            return (timeFactor / 2.0f) * t * t * t;
        }
        t -= 2.0f;
        return (timeFactor / 2.0f) * ((t * t * t) + 2.0f);
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE; update suffices because RC4 is a stream cipher and emits all
     * output without doFinal. Any failure, including a null key or content, is logged and returns
     * null.
     */
    public static byte[] encryptRc4(String key, String content) {
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(1, new SecretKeySpec(key.getBytes("UTF-8"), "RC4"));
            return cipher.update(content.getBytes("UTF-8"));
        } catch (Throwable th) {
            Log.e("LOG_FILE", "encrypt exception:" + th.getMessage());
            return null;
        }
    }

    /**
     * Same steps as encryptRc4; this is the one encodeLengthPrefixed calls.
     */
    public static byte[] encryptRc4Bytes(String key, String content) {
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(1, new SecretKeySpec(key.getBytes("UTF-8"), "RC4"));
            return cipher.update(content.getBytes("UTF-8"));
        } catch (Throwable th) {
            Log.e("LOG_FILE", "encrypt exception:" + th.getMessage());
            return null;
        }
    }

    /**
     * Loads drawable i from context2. While logEnabled is true the themed path runs first.
     * NoClassDefFoundError disables that path for the process. An IllegalStateException is
     * rethrown when both contexts share a package, otherwise context2.getDrawable is used.
     * Resources.NotFoundException falls through to resources.getDrawable with theme, or context2's
     * own theme when theme is null.
     */
    public static Drawable getDrawableCompat(Context context, Context context2, int i, Resources.Theme theme) {
        try {
            if (logEnabled) {
                return getThemedDrawable(context2, i, theme);
            }
        } catch (NoClassDefFoundError e) {
            logEnabled = false;
        } catch (IllegalStateException e2) {
            if (context.getPackageName().equals(context2.getPackageName())) {
                throw e2;
            }
            return context2.getDrawable(i);
        } catch (Resources.NotFoundException e3) {
        }
        Resources.Theme fallbackTheme = theme != null ? theme : context2.getTheme();
        Resources resources = context2.getResources();
        // Reading the field makes sure its class is initialised
        Object lock = ResourceLocks.lock;
        return resources.getDrawable(i, fallbackTheme);
    }

    public static CornerInfo getRoundedCornerInfo(Display display, int position) {
        RoundedCorner corner;
        // Rounded-corner data exists only from API 31; earlier levels, or a display with no corner
        // at position, give null.
        if (Build.VERSION.SDK_INT < 31 || (corner = display.getRoundedCorner(position)) == null) {
            return null;
        }
        int pos;
        // Positions 0 to 3 are copied unchanged; any other value throws.
        switch (corner.getPosition()) {
            case 0:
                pos = 0;
                break;
            case 1:
                pos = 1;
                break;
            case 2:
                pos = 2;
                break;
            case 3:
                pos = 3;
                break;
            default:
                throw new IllegalArgumentException(StringUtils.concatInt(corner.getPosition(), "Invalid position: "));
        }
        return new CornerInfo(pos, corner.getRadius(), corner.getCenter());
    }

    /**
     * With a theme, the context is wrapped in a ThemeWrapper carrying that theme and its
     * resources' configuration before loading; a null theme loads from context unchanged.
     */
    public static Drawable getThemedDrawable(Context context, int id, Resources.Theme theme) {
        if (theme != null) {
            ThemeWrapper wrapper = new ThemeWrapper(context);
            wrapper.theme = theme;
            wrapper.applyConfiguration(theme.getResources().getConfiguration());
            context = wrapper;
        }
        return DrawableLoader.load(context, id);
    }
}
