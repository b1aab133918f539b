/*
 * Appends the throwable's toString to the caller's builder, which it changes, then logs the whole
 * text through TLogger.e with message first.
 */
package pelronix.view;

import com.tencent.android.tpush.logging.TLogger;

public abstract class ErrorLogger {
    public static void logError(Throwable error, StringBuilder stringBuilder, String message) {
        stringBuilder.append(error.toString());
        TLogger.e(message, stringBuilder.toString());
    }
}
