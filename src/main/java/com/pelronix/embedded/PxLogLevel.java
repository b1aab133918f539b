/*
 * PxLog uses the ordinal as a bit index in its level mask, so the order matters.
 */
package com.pelronix.embedded;

public enum PxLogLevel {
  EPxLogLevelLog,
  EPxLogLevelWarn,
  EPxLogLevelError,
  EPxLogLevelDebug,
}
