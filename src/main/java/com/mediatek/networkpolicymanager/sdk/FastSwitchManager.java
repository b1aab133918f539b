/*
 * Client-side helper that sends fast-switch requests to the system binder service registered as
 * "JXNetworkPolicyService" and tracks which local listeners should hear its events. The service
 * proxy is looked up lazily through reflection on ServiceManager and cached with a death
 * recipient. Each outgoing FastSwitchInfo has its extras stamped with this process's pid, uid,
 * capability and interface name, is checked by AwareSdkClient, and is then sent as a binder
 * transaction. Per-pid and per-listener state lives in static maps guarded by stateLock, while the
 * single fast-switch listener field is guarded by listenerLock. needReport matches incoming event
 * bundles against that state, and resetFastSwitch notifies and drops every registered NosListener.
 */
package com.mediatek.networkpolicymanager.sdk;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import aware.AwareSdkClient;
import model.FastSwitchInfo;
import unnamed.LogAndStringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public final class FastSwitchManager {
  private static final String TAG = "NPMFastSwitch";
  /**
   * Volatile so the double-checked lookup in getINetworkPolicyService2 can read a fully published
   * proxy without taking serviceLock on every call.
   */
  public static volatile NetworkPolicyService service;
  public static final Object serviceLock;
  public static final NetworkPolicyDeathRecipient deathRecipient;
  public static final Object stateLock;
  public static final ListenerDeathList listeners;
  public static final HashSet pendingListeners;
  public static final Object listenerLock;
  public static FastSwitchListenerStub fastSwitchListener;
  public static boolean listenerRegistered;
  public static final ArrayMap listenerApidMap;
  public static final ArrayMap listenerIfNameMap;
  public static final ArrayMap pidCapabilityMap;
  public static final ArrayMap pidInterfaceNameMap;
  public static final ArrayMap listenerPidMap;
  public static final ArrayMap listenerCapabilityMap;

  public static void logError(String msg) {
    Log.e("NetworkPolicyManager", "JXNPSSDK: null:" + msg);
  }

  public static void logDebug(String msg) {
    Log.d("NetworkPolicyManager", "JXNPSSDK: null:" + msg);
  }

  public static void logInfo(String msg) {
    LogAndStringUtil.logInfo("JXNPSSDK: null:", msg, "NetworkPolicyManager");
  }

  /**
   * Returns the cached proxy, or on a miss looks the binder up by name under serviceLock. A null
   * binder or any reflection or link failure leaves service null, so the method returns null and
   * the next call tries the lookup again.
   */
  public static NetworkPolicyService getINetworkPolicyService2() {
    if (service == null) {
      synchronized(serviceLock) {
        if (service == null) {
          try {
            Class clazz = Class.forName("android.os.ServiceManager");
            Method method = clazz.getMethod("checkService", String.class);
            method.setAccessible(true);
            IBinder iBinder = (IBinder)method.invoke(clazz.newInstance(), "JXNetworkPolicyService");
            if (iBinder != null) {
              // The cast on the next line assumes asInterface returned a
              // NetworkPolicyServiceProxy. linkToDeath registers deathRecipient so this process is
              // told when the remote service dies.
              service = NetworkPolicyServiceStub.asInterface(iBinder);
              ((NetworkPolicyServiceProxy)service).remote.linkToDeath(deathRecipient, 0);
            } else {
              logError("getINetworkPolicyService() is null");
            }
          } catch (NoSuchMethodException e) {
            logError("getINetworkPolicyService() fail: " + e);
            // Reset so a half-set proxy is not cached. For example, asInterface may succeed but
            // linkToDeath may throw RemoteException.
            service = null;
          } catch (ClassNotFoundException e) {
            logError("getINetworkPolicyService() fail: " + e);
            service = null;
          } catch (RemoteException e) {
            logError("getINetworkPolicyService() fail: " + e);
            service = null;
          } catch (InvocationTargetException e) {
            logError("getINetworkPolicyService() fail: " + e);
            service = null;
          } catch (IllegalAccessException e) {
            logError("getINetworkPolicyService() fail: " + e);
            service = null;
          } catch (InstantiationException e) {
            logError("getINetworkPolicyService() fail: " + e);
            service = null;
          }
        }
      }
    }

    return service;
  }

  /**
   * Reads the value stored for this process's pid. It is null when nothing was stored or after
   * removeAllListeners cleared the maps.
   */
  public static String getApkCapability() {
    synchronized(stateLock) {
      return (String)pidCapabilityMap.get(Process.myPid());
    }
  }

  public static String getInterfaceName() {
    synchronized(stateLock) {
      return (String)pidInterfaceNameMap.get(Process.myPid());
    }
  }

  /**
   * One-way send with no result. Failures are only logged, and a missing service or invalid info
   * returns silently.
   */
  public static void configFastSwitchInfo(FastSwitchInfo info) {
    NetworkPolicyService service = getINetworkPolicyService2();
    if (service != null) {
      String capability = getApkCapability();
      String ifaceName = getInterfaceName();
      Bundle b = info.extras;
      if (b == null) {
        b = new Bundle();
      }

      int type = info.action;
      // A type 6 request whose extras already say "sdkprotect" is forwarded untouched. Every other
      // request has these keys overwritten with this process's identity and source "sdk". For
      // example, type 6 with requestsource "sdk" is still stamped.
      if (type != 6 || !"sdkprotect".equals(b.getString("requestsource"))) {
        b.putString("apkcapability", capability);
        b.putString("apkpid", String.valueOf(Process.myPid()));
        b.putString("apkuid", String.valueOf(Process.myUid()));
        b.putString("requestsource", "sdk");
        String name;
        // The interface name "default" is sent as null, so the service sees no interface name
        // rather than that literal.
        if ("default".equals(ifaceName)) {
          name = null;
        } else {
          name = ifaceName;
        }

        b.putString("interfacename", name);
        // Needed when extras was null, because the freshly created Bundle is otherwise not
        // attached to info.
        info.extras = b;
      }

      // Lazily creates the shared AwareSdkClient under its own lock before isValidInfo is called.
      if (AwareSdkClient.instance == null) {
        synchronized (AwareSdkClient.lock) {
          if (AwareSdkClient.instance == null) {
            AwareSdkClient.instance = new AwareSdkClient(19);
          }
        }
      }
      // Invalid info is dropped without any log or transaction.
      if (!AwareSdkClient.isValidInfo(info)) {
        return;
      }

      try {
        NetworkPolicyServiceProxy proxy = (NetworkPolicyServiceProxy) service;
        Parcel data = Parcel.obtain();
        try {
          // The token, the marker 1 for a non-null parcelable, and the FastSwitchInfo body must
          // stay in the order the service reads for transaction 4.
          data.writeInterfaceToken("com.mediatek.networkpolicymanager.INetworkPolicyService");
          data.writeInt(1);
          info.writeToParcel(data, 0);
          // flag 1 makes this a one-way call
          if (!proxy.remote.transact(4, data, null, 1)) {
            int fallback = NetworkPolicyServiceStub.fallbackCode;
          }
        } finally {
          // Recycling in finally returns the parcel to the pool even when transact throws.
          data.recycle();
        }
      } catch (RemoteException e) {
        Log.e(TAG, "JXNPSSDK: null:" + "[FastSwitch]: configFastSwitchInfo fail: " + e);
      }
    } else {
      logError("[FastSwitch]: configFastSwitchInfo, INetworkPolicyService is not existed");
    }

  }

  /**
   * Stamps extras like configFastSwitchInfo but without the "sdkprotect" exemption, then calls
   * applyPolicy synchronously and returns its value. The result stays 0 when the service is
   * missing, the info is invalid or the call throws, so those cases look the same as a service
   * answer of 0.
   */
  public static int configFastSwitchInfoWithIntResult(FastSwitchInfo info) {
    int result = 0;
    NetworkPolicyService service = getINetworkPolicyService2();
    if (service != null) {
      String capability = getApkCapability();
      String ifaceName = getInterfaceName();
      Bundle b = info.extras;
      if (b == null) {
        b = new Bundle();
      }

      b.putString("apkcapability", capability);
      b.putString("apkpid", String.valueOf(Process.myPid()));
      b.putString("apkuid", String.valueOf(Process.myUid()));
      b.putString("requestsource", "sdk");
      String name;
      if ("default".equals(ifaceName)) {
        name = null;
      } else {
        name = ifaceName;
      }

      b.putString("interfacename", name);
      info.extras = b;
      if (AwareSdkClient.instance == null) {
        synchronized (AwareSdkClient.lock) {
          if (AwareSdkClient.instance == null) {
            AwareSdkClient.instance = new AwareSdkClient(19);
          }
        }
      }
      boolean valid = AwareSdkClient.isValidInfo(info);
      if (valid) {
        try {
          result = ((NetworkPolicyServiceProxy) service).applyPolicy(info);
        } catch (RemoteException e) {
          Log.e(TAG, "JXNPSSDK: null:" + "[FastSwitch]: configFastSwitchInfoWithIntResult fail: " + e);
        }
      }
    } else {
      logError("[FastSwitch]: configFastSwitchInfoWithIntResult, INetworkPolicyService is not existed");
    }

    return result;
  }

  /**
   * Hands the given binder stub to the service through one-way transaction 3, along with a bundle
   * holding only this pid and source "sdk". Only a null stub is rejected, and nothing is recorded
   * in fastSwitchListener, listenerRegistered or the maps here.
   */
  public static void addFastSwitchListener(FastSwitchListenerStub info) {
    NetworkPolicyService service = getINetworkPolicyService2();
    if (service != null) {
      Bundle b = new Bundle();
      b.putString("apkpid", String.valueOf(Process.myPid()));
      b.putString("requestsource", "sdk");
      if (AwareSdkClient.instance == null) {
        synchronized (AwareSdkClient.lock) {
          if (AwareSdkClient.instance == null) {
            AwareSdkClient.instance = new AwareSdkClient(19);
          }
        }
      }
      boolean valid = true;
      if (info == null) {
        valid = false;
      }

      if (valid) {
        try {
          NetworkPolicyServiceProxy proxy = (NetworkPolicyServiceProxy) service;
          Parcel data = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.mediatek.networkpolicymanager.INetworkPolicyService");
            // The parcel order is token, listener binder, non-null marker, then bundle.
            data.writeStrongBinder(info);
            data.writeInt(1);
            b.writeToParcel(data, 0);
            // flag 1 makes this a one-way call
            if (!proxy.remote.transact(3, data, null, 1)) {
              int fallback = NetworkPolicyServiceStub.fallbackCode;
            }
          } finally {
            data.recycle();
          }
        } catch (RemoteException e) {
          Log.e(TAG, "JXNPSSDK: null:" + "[FastSwitch]: addFastSwitchListener fail: " + e);
        }
      } else {
        Log.e(TAG, "JXNPSSDK: null:" + "[FastSwitch]: info is null:" + (info == null) + ", service is null:false");
      }
    } else {
      logError("[FastSwitch]: addFastSwitchListener, INetworkPolicyService is not existed");
    }

  }

  /**
   * Returns the service's fast-switch state as a version, where a positive value means supported.
   * It returns 0 when the service is missing or the call throws, and a zero or negative value is
   * logged as unsupported.
   */
  public static int queryVersion() {
    byte state = 0;
    NetworkPolicyService service = getINetworkPolicyService2();
    int state1;
    if (service != null) {
      try {
        state1 = ((NetworkPolicyServiceProxy) service).getFastSwitchState();
      } catch (RemoteException e) {
        logError("versionSupported fail: " + e);
        state1 = state;
      }

      if (state1 > 0) {
        logInfo("JXNPS_FAST_SWITCH is supported and version is " + state1);
      } else {
        logError("JXNPS_FAST_SWITCH is unsupported.");
      }
    } else {
      logError("INetworkPolicyService is not supported, so JXNPS_FAST_SWITCH is unsupported.");
      state1 = state;
    }

    return state1;
  }

  /**
   * Drops the local listener, then under stateLock tells every registered NosListener that the
   * listener is off and the service died, and finally unregisters them all. With no registered
   * callbacks it logs and returns early.
   */
  public static void resetFastSwitch() {
    synchronized(listenerLock) {
      if (fastSwitchListener != null) {
        fastSwitchListener = null;
        listenerRegistered = false;
      }
    }

    RemoteCallbackList callbackList;
    int lcount;
    int i;
    synchronized(stateLock) {
      callbackList = listeners;
      lcount = callbackList.beginBroadcast();
      if (lcount < 1) {
        logError("[FastSwitch]: resetFastSwitch, no INOSListener");
        return;
      }

      // A callback that throws is logged and the loop moves on to the next listener; the list is
      // then finished and emptied below.
      for(i = 0; i < lcount; ++i) {
        try {
          logDebug("[FastSwitch]: resetFastSwitch:" + lcount + ":" + i + callbackList.getBroadcastItem(i));
          ((NosListener)callbackList.getBroadcastItem(i)).onListenerStateChanged(false, null);
          ((NosListener)callbackList.getBroadcastItem(i)).onServiceDie();
        } catch (RemoteException re) {
          logError("[FastSwitch]: resetFastSwitch listener callback fail: " + re);
        } catch (Exception ex) {
          logError("[FastSwitch]: resetFastSwitch listener callback fail, Exception: " + ex);
        }
      }

      // finishBroadcast must come before removeAllListeners, because that method starts its own
      // broadcast and RemoteCallbackList rejects nested broadcasts.
      callbackList.finishBroadcast();
      removeAllListeners();
    }
  }

  /**
   * Unregisters every callback and then clears all bookkeeping. When no callback is registered,
   * the maps and pendingListeners are left as they are. Locking is up to the caller;
   * resetFastSwitch calls it while holding stateLock.
   */
  public static void removeAllListeners() {
    RemoteCallbackList callbackList = listeners;
    int count = callbackList.beginBroadcast();
    if (count < 1) {
      logError("[FastSwitch]: removeAllINOSListenerFromRemoteCallbackList, no INOSListener");
    } else {
      // Walks the snapshot taken by beginBroadcast, and unregistering changes only the live list,
      // so the indices stay valid.
      for(int index = count - 1; index >= 0; --index) {
        logDebug("[FastSwitch]: removeAllINOSListenerFromRemoteCallbackList:" + count + ":" + index + ":" + callbackList.getBroadcastItem(index));
        NosListener listener = (NosListener)callbackList.getBroadcastItem(index);
        callbackList.unregister(listener);
      }

      callbackList.finishBroadcast();
      pendingListeners.clear();
      listenerApidMap.clear();
      listenerIfNameMap.clear();
      pidCapabilityMap.clear();
      pidInterfaceNameMap.clear();
      listenerCapabilityMap.clear();
      listenerPidMap.clear();
    }
  }

  /**
   * Reports true only when the bundle's platformcapability equals the listener's stored
   * capability. The interface name must also equal the one stored for the listener's pid, and that
   * pid must appear in the comma-separated apkpid. Missing keys become "", which never equals a
   * stored null. For example, apkpid "100,205", listener pid 205 and matching capabilities still
   * give false if interfacename is absent and the stored name is null.
   */
  public static boolean needReport(Bundle b, NosListener l) {
    synchronized(stateLock) {
      if (b != null && l != null) {
        String platformCapability = "";
        if (b.getString("platformcapability") != null) {
          platformCapability = b.getString("platformcapability");
        }

        String apkPid = "";
        if (b.getString("apkpid") != null) {
          apkPid = b.getString("apkpid");
        }

        String interfaceName = "";
        if (b.getString("interfacename") != null) {
          interfaceName = b.getString("interfacename");
        }

        List pidList;
        if (TextUtils.isEmpty(apkPid)) {
          pidList = null;
        } else {
          // Split without trimming, so "100, 205" yields " 205", which does not match "205".
          pidList = Arrays.asList(apkPid.split(","));
        }

        String currentCapability = (String)listenerCapabilityMap.get(l);
        // For a listener with no stored pid this gives the string "null", which never matches a
        // numeric pid entry.
        String currentPid = String.valueOf(listenerPidMap.get(l));
        String currentInterfaceName = (String)pidInterfaceNameMap.get(listenerPidMap.get(l));
        logInfo("[FastSwitch]: needReport, pfcap:" + platformCapability + ", ifname:" + interfaceName + ", apid:" + apkPid + ", currentcap:" + currentCapability + ", currentifname:" + currentInterfaceName + ", currentapid:" + currentPid);
        if (platformCapability.equals(currentCapability) && interfaceName.equals(currentInterfaceName) && pidList != null && pidList.contains(currentPid)) {
          logInfo("[FastSwitch]: needReport, return true");
          return true;
        } else {
          logInfo("[FastSwitch]: needReport, return false");
          return false;
        }
      } else {
        logError("[FastSwitch]: needReport, return false, b or l is null");
        return false;
      }
    }
  }

  /**
   * Clears only the local listener reference and its flag; no call reaches the service.
   */
  public static void unregisterFastSwitchListener() {
    synchronized(listenerLock) {
      if (fastSwitchListener != null) {
        logDebug("[FastSwitch]: unregisterIFastSwitchListener: " + fastSwitchListener);
        fastSwitchListener = null;
        listenerRegistered = false;
      } else {
        logError("[FastSwitch]: unregisterIFastSwitchListener, sIFastSwitchListener is null");
      }
    }
  }

  static {
    serviceLock = new Object();
    deathRecipient = new NetworkPolicyDeathRecipient();
    stateLock = new Object();
    listeners = new ListenerDeathList();
    pendingListeners = new HashSet();
    fastSwitchListener = null;
    listenerRegistered = false;
    listenerLock = new Object();
    listenerApidMap = new ArrayMap();
    listenerIfNameMap = new ArrayMap();
    pidCapabilityMap = new ArrayMap();
    pidInterfaceNameMap = new ArrayMap();
    listenerPidMap = new ArrayMap();
    listenerCapabilityMap = new ArrayMap();
  }
}
