/*
 * Centauri local crypto and log file naming: decrypt() opens values stored as Base64 AES text
 * under a 16-character key; logFileName is the current log file, createLogFileName() names a new
 * one in the log directory. encrypt() is decrypt's counterpart for request params; sendResult() and
 * reportNetworkState() put HTTP outcomes and the network type on the statistics queue.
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

import android.content.Context;

import app.keyset.AppRequest;
import app.network.http.HttpResult;
import logpath.LogPaths;
import stats.NetUtils;
import stats.StatReporter;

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
     * Base64 AES text of plain under key, the form decrypt() opens; "" when the key does not fit AES.
     * The sender's cryptoKey selects no other cipher here.
     */
    public static String encrypt(String plain, String key, String cryptoKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** Queues the outcome of a request: its url, result code, HTTP status and message. */
    public static void sendResult(AppRequest request, int retCode, int status, String msg, HttpResult result) {
        StatReporter.reporter.report("sdk.comm.net.result", "url=" + NetUtils.encodeParam(1, request.getUrl())
                + "&ret=" + retCode + "&status=" + status + "&msg=" + NetUtils.encodeParam(1, msg));
    }

    /** Queues the network state (NetUtils.getNetworkState: 1000 wifi, 1001 other, 0 none). */
    public static void reportNetworkState(Context context) {
        StatReporter.reporter.report("sdk.comm.net.state", "state=" + NetUtils.getNetworkState(context));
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
