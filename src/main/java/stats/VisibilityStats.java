/*
 * Keeps the failed visibility dispatches of X5 web views (context, pending visibility, X5 flag, url)
 * and logs each one.
 */
package stats;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VisibilityStats {
    public static final List<String> records = new CopyOnWriteArrayList<>();

    public static void record(Context context, int visibility, boolean x5, String url) {
        String line = (context == null ? "-" : context.getPackageName()) + " visibility=" + visibility + " x5=" + x5 + " url=" + url;
        records.add(line);
        Log.w("VisibilityStats", line);
    }
}
