/*
 * When registered, receives each message that passes PxLog's filters, in place of Logcat.
 */
package com.pelronix.embedded;

public interface PxLogListener {
  abstract public void LogOutPut(PxLogGroup group, PxLogLevel level, String msg);
}
