/*
 * Centauri local crypto and log file naming: decrypt() opens values stored as Base64 AES text
 * under a 16-character key; logFileName is the current log file, createLogFileName() names a new
 * one in the log directory.
 */
package crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import logpath.LogPaths;

public final class CryptoUtil {
    public static String logFileName;
    /** Where H5 pay responses go (ResultHandler). */
    public static final ResponseDispatcher responseDispatcher = ResponseDispatcher.INSTANCE;

    private CryptoUtil() {
    }

    /** The plain text, or "" when the input or key is empty or does not decrypt. */
    public static String decrypt(String encoded, String key) {
        if (TextUtils.isEmpty(encoded) || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A log file path in the log directory named yyyyMMdd_HHmmssSSS.log. With reuse, today's newest
     * existing log is returned instead when there is one.
     */
    public static String createLogFileName(boolean reuse) {
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        if (reuse) {
            File[] files = new File(LogPaths.logDir).listFiles((dir, name) -> name.startsWith(day + "_"));
            if (files != null && files.length > 0) {
                File newest = files[0];
                for (File f : files) {
                    if (f.getName().compareTo(newest.getName()) > 0) {
                        newest = f;
                    }
                }
                return newest.getPath();
            }
        }
        return LogPaths.logDir + day + "_" + new SimpleDateFormat("HHmmssSSS", Locale.US).format(now) + ".log";
    }
}
