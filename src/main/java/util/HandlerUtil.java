package util;

import android.os.Handler;
import android.os.Looper;

public final class HandlerUtil {
    private HandlerUtil() {
    }

    /** A handler on the given looper, or on the current thread's looper (the main one if none). */
    public static Handler createHandler(Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        return new Handler(looper);
    }
}
