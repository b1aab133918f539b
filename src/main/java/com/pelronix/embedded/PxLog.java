/*
 * Filters and routes the library's Java-side log messages. Each message must pass a global switch
 * plus two bitmasks indexed by group and level ordinal. Both masks start at -1, so everything is
 * enabled, and the Switch methods update them alongside the native switches. Accepted messages go
 * to registered listeners when any exist, otherwise to Logcat; Logcat is written directly only on
 * the main thread, and other threads hand the message to PxEmbedNative.CallInMainThread.
 */
package com.pelronix.embedded;

import android.util.Log;

import androidx.annotation.Keep;

import com.pelronix.embedded.Native.PxEmbedNative;

import java.util.ArrayList;

import app.core.VariantHolder;

@Keep
public class PxLog {
  public static String gStrLogTag = "[PelroNix Embedded Java]";
  private static boolean gBeOpenJavaLog = true;
  /**
   * Guarded by its own monitor; when non-empty, the listeners replace Logcat output entirely.
   */
  private static ArrayList<PxLogListener> gArrayLogListener = new ArrayList<>();
  /**
   * Bit n set lets through the group or level whose ordinal is n; -1 has every bit set.
   */
  private static int gIntSwitchGroup = -1;
  private static int gIntSwitchType = -1;

  public static void EnableJniLog(boolean be) {
    PxEmbedNative.EnableJniLog(be);
  }

  public static void EnableJniLogToJava(boolean be) {
    PxEmbedNative.EnableJniLogToJava(be);
  }

  public static void EnableJavaLog(boolean be) {
    gBeOpenJavaLog = be;
  }

  public static PxLogListener AddLogListener(PxLogListener listener) {
    synchronized(gArrayLogListener) {
      // Duplicates are allowed and each copy receives every message; RemoveLogListener removes one
      // occurrence.
      gArrayLogListener.add(listener);
    }

    return listener;
  }

  public static void RemoveLogListener(PxLogListener listener) {
    synchronized(gArrayLogListener) {
      gArrayLogListener.remove(listener);
    }
  }

  public static void SwitchJniLogType(PxLogLevel type, boolean be) {
    PxEmbedNative.SwitchJniLogType(type, be);
    if (be) {
      // E.g. disabling EPxLogLevelWarn (ordinal 1) turns -1 into ...11101, so OutPutLog drops
      // warnings while other levels still pass.
      gIntSwitchType |= 1 << type.ordinal();
    } else {
      gIntSwitchType &= (~(1 << type.ordinal()));
    }
  }

  public static void SwitchJniLogGroup(PxLogGroup group, boolean be) {
    PxEmbedNative.SwitchJniLogGroup(group, be);
    if (be) {
      gIntSwitchGroup |= 1 << group.ordinal();
    } else {
      gIntSwitchGroup &= (~(1 << group.ordinal()));
    }
  }

  public static void Log(String msg) {
    OutPutLog(PxLogGroup.EPxLogGroupJava, PxLogLevel.EPxLogLevelLog, msg);
  }

  public static void Warn(String msg) {
    OutPutLog(PxLogGroup.EPxLogGroupJava, PxLogLevel.EPxLogLevelWarn, msg);
  }

  public static void Error(String msg) {
    OutPutLog(PxLogGroup.EPxLogGroupJava, PxLogLevel.EPxLogLevelError, msg);
  }

  public static void Debug(String msg) {
    OutPutLog(PxLogGroup.EPxLogGroupJava, PxLogLevel.EPxLogLevelDebug, msg);
  }

  public static boolean OutPutLog(PxLogGroup group, PxLogLevel level, String msg) {
    if (!gBeOpenJavaLog) {
      return false;
    }

    // Shift binds tighter than &, so this tests the single bit for the group.
    if ((gIntSwitchGroup & 1 << group.ordinal()) <= 0) {
      return false;
    }

    if ((gIntSwitchType & 1 << level.ordinal()) <= 0) {
      return false;
    }

    if (gArrayLogListener.size() > 0) {
      CallLogListener(group, level, msg);
    } else {
      DefaultOutPutLog(group, level, msg);
    }
    return true;
  }

  private static void CallLogListener(PxLogGroup group, PxLogLevel level, String msg) {
    ArrayList<PxLogListener> listeners;
    synchronized (gArrayLogListener) {
      // Copies under the lock so callbacks run without holding it and may add or remove listeners.
      listeners = new ArrayList<>(gArrayLogListener);
    }

    for (PxLogListener listener : listeners) {
      listener.LogOutPut(group, level, msg);
    }
  }

  private static void DefaultOutPutLog(PxLogGroup group, PxLogLevel level, String msg) {
    final String strMsg = "[" + group.toString() + "][" + level.toString() + "] " + msg;
    if (PxEmbedNative.IsInMainThread()) {
      switch (level) {
        case EPxLogLevelError:
          Log.e(gStrLogTag, strMsg);
          break;
        case EPxLogLevelWarn:
          Log.w(gStrLogTag, strMsg);
          break;
        case EPxLogLevelDebug:
          Log.d(gStrLogTag, strMsg);
          break;
        default:
          Log.i(gStrLogTag, strMsg);
          break;
      }
    } else {
      // Off the main thread the message is handed to native, to be called on the main thread.
      PxEmbedNative.CallInMainThread(new VariantHolder(level, strMsg, 4, false));
    }
  }
}
