/*
 * Closes a resource quietly: it ignores null, and any exception from closing is printed, not
 * thrown.
 */
package com.belmeno.mgpa.toolkit.util;

import java.io.Closeable;

import unnamed.LogAndStringUtil;

public class CloserUtil {
    public static void close(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Closeable argument binds to the overload above because it is the more specific type; other
     * AutoCloseable values go through LogAndStringUtil.closeResource.
     */
    public static void close(AutoCloseable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            LogAndStringUtil.closeResource(closeable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
