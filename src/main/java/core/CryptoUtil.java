/*
 * Looks up the app's string resource by name ("" when there is none).
 */
package core;

import android.content.Context;

public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
