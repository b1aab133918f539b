/*
 * Stand-in for the MGPA native library's JNI front (device ids, the SDK's AES key, thread
 * affinity). Ids are 66 characters: a 2-character version then a SHA-256 hex of the device's
 * ANDROID_ID, the app and the id kind; the key is derived from the build fingerprint; affinity masks
 * are kept per thread.
 */
package com.belmeno.mgpa;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ConcurrentHashMap;

public final class MGPANative {
    private static final ConcurrentHashMap<Integer, Long> affinity = new ConcurrentHashMap<>();

    public static boolean tryLoadLibrary() {
        return true;
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String id(Context context, String version, String kind) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return version + sha256(androidId + "|" + Build.FINGERPRINT + "|" + context.getPackageName() + "|" + kind);
    }

    public static String yje(Context context) {
        return id(context, "01", "uid");
    }

    public static String zkf(Context context) {
        return id(context, "01", "xid");
    }

    public static String yje_v8(Context context) {
        return id(context, "08", "uid");
    }

    public static String zkf_v8(Context context) {
        return id(context, "08", "xid");
    }

    public static String dbg() {
        return sha256(Build.FINGERPRINT + "|dbg").substring(0, 32);
    }

    /** A 32-character key (its first 16 characters are also the IV AESUtil uses). */
    public static String getKey() {
        return sha256("mgpa-key|" + Build.FINGERPRINT).substring(0, 32);
    }

    public static boolean setThreadAffinity(int tid, int[] cpus, int cpuCount) {
        long mask = 0;
        for (int cpu : cpus) {
            if (cpu < 0 || cpu >= cpuCount) {
                return false;
            }
            mask |= 1L << cpu;
        }
        affinity.put(tid, mask);
        return true;
    }

    /** The mask set for tid, or all cpuCount cores. */
    public static long getThreadAffinity(int tid, int cpuCount) {
        Long mask = affinity.get(tid);
        return mask != null ? mask : (1L << cpuCount) - 1;
    }
}
