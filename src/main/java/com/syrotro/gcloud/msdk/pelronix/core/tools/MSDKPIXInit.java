/*
 * Queues LibLoadListener callbacks and fires them when executeCallbacks is called, with
 * high-priority ones before the rest and each group in registration order. A listener registered
 * after loadLibDone is set runs at once on the caller's thread instead of being queued.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import java.util.ArrayList;

/**
 * MSDKPIX的初始化工具类
 */
public class MSDKPIXInit {

  private static ArrayList<LibLoadListener> listeners = new ArrayList<>();
  private static ArrayList<LibLoadListener> highPriorityListeners = new ArrayList<>();
  private static Object lock = new Object();
  private static volatile boolean loadLibDone = false;

  public static void executeCallbacks() {
    synchronized (lock){
      for (LibLoadListener listener : highPriorityListeners) {
        if(listener != null){
          listener.onLibLoaded();
        }
      }

      for (LibLoadListener listener : listeners){
        if(listener != null){
          listener.onLibLoaded();
        }
      }
    }
  }

  public static boolean isLoadLibDone() {
    return loadLibDone;
  }

  public static void jsDidLoadExtJavaLib() {
    // Setting the flag does not run queued listeners, so executeCallbacks must be called
    // separately. The lists are kept afterwards, so a second call fires every listener again.
    loadLibDone = true;
  }

  /**
   * 监听lib的加载成功(高优先级)
   * @param listener 监听函数
   */
  public static void registerHighPriorityLibLoadListener(LibLoadListener listener) {
    if(listener == null) return;

    if(loadLibDone){
      listener.onLibLoaded();
      return;
    }

    synchronized (lock){
      if(!loadLibDone){
        highPriorityListeners.add(listener);
        return;
      }
    }
    listener.onLibLoaded();
  }

  /**
   * 监听lib的加载成功(低优先级)
   * @param listener 监听函数
   */
  public static void registerLibLoadListener(LibLoadListener listener) {
    if(listener == null) return;

    if(loadLibDone){
      listener.onLibLoaded();
      return;
    }

    synchronized (lock){
      if(!loadLibDone){
        listeners.add(listener);
        return;
      }
    }
    listener.onLibLoaded();
  }

  public interface LibLoadListener {
    void onLibLoaded();
  }

}
