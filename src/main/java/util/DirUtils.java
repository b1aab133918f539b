package util;

import android.content.Context;

import java.io.File;

/** App directories by kind; kind 6 is the log directory. Null when it cannot be made. */
public final class DirUtils {
    private DirUtils() {
    }

    public static String getDirPath(Context context, int kind) {
        if (kind != 6) return null;
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        File dir = new File(base, "tbslog");
        return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
    }
}
