/*
 * Logging of a labelled int value.
 */
package textutil;

import centauri.CentauriHelper;

public final class StringUtils {
    private StringUtils() {
    }

    public static void logValue(int value, String label, String tag) {
        CentauriHelper.logVerbose(tag, label + value);
    }
}
