/* Closes streams; the first failure is thrown after all have been tried. */
package com.syrotro.gcloud.msdk.popup.utils;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableUtils {
    private CloseableUtils() {}

    public static void closeIO(Closeable... closeables) throws IOException {
        IOException first = null;
        for (Closeable c : closeables) {
            if (c == null) continue;
            try {
                c.close();
            } catch (IOException e) {
                if (first == null) first = e;
            }
        }
        if (first != null) throw first;
    }
}
