/*
 * Abstract NetworkResolver that obtains an Android Network through a callback the subclass
 * registers, pins socket file descriptors to it, and resolves hostnames on it by net id.
 * initialize runs reflection setup, a permission check, a network-type check and the subclass
 * setup hooks in order, returning the negative code of the first step that fails. Its last step is
 * prepareNetwork, which blocks for up to about 20 s waiting for onAvailable. The callback thread
 * writes netId and boundNetwork while callers read them. Every fd passed to bindFd is tracked in
 * fdNetIds so it can be rebound when the network changes and unbound when it is lost.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.io.FileDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class NetworkBinder implements NetworkResolver {
  /**
   * Shared by all instances; initReflection fills these once, and they are then reused to read net
   * ids, wrap raw fds and unbind sockets.
   */
  private static Field netIdField;
  private static Field descriptorField;
  private static Network dummyNetwork;
  public volatile int netId = 0;
  /**
   * Starts at -1, so the 2 s retry window in prepareNetwork is never met before any callback has
   * been unregistered.
   */
  private long lastUnregisterTime = -1;// 网络回调的上次反注册时间
  private ConnectivityManager.NetworkCallback networkCallback = null;
  /**
   * Keys are the fds handed to bindFd that have not yet gone through unbindFd or been cleared by a
   * reset.
   */
  private Map<Integer, Integer> fdNetIds = new ConcurrentHashMap<>();
  private volatile Network boundNetwork = null;

  public NetworkBinder() {}

  private boolean isSupported() {
    return true;
  }
  private boolean initReflection() {
    // Returns early only when all three are set. If a lookup throws midway, the fields already
    // assigned stay set and the next call retries the whole sequence.
    if(netIdField != null && descriptorField != null && dummyNetwork != null) {
      return true;
    }
    boolean success = true;
    int sdkVer = Build.VERSION.SDK_INT;
    try {
      netIdField = Network.class.getDeclaredField("netId");
      netIdField.setAccessible(true);
      descriptorField = FileDescriptor.class.getDeclaredField("descriptor");
      descriptorField.setAccessible(true);
      if (sdkVer >= 28) {
        dummyNetwork = com.appsflyer.internal.p_2.j();
      } else {
        // Below API 28, the placeholder Network used for unbinding is built with net id 0 through
        // the hidden int constructor.
        Constructor<Network> constructor = Network.class.getDeclaredConstructor(int.class);
        constructor.setAccessible(true);
        dummyNetwork = constructor.newInstance(0);
      }
    } catch (Exception e) {
      success = false;
      DnsLog.e(getName() + ":::NetworkBinding reflect exception:" + e.getMessage());
    }
    return success;
  }
  private synchronized int unbindAll() {
    int res = unbindAllFds();
    fdNetIds.clear();
    DnsLog.i(getName() + ":::NetworkBinding unbindAll clear map");
    return res;
  }
  /**
   * Rebinds each tracked fd to dummyNetwork but leaves it in fdNetIds, so a later onAvailable can
   * bind it again. Returns -1 if any fd failed, otherwise 0.
   */
  private synchronized int unbindAllFds() {
    Iterator<Integer> it = fdNetIds.keySet().iterator();
    boolean unbindOk = true;
    int errorRet = 0;
    while (it.hasNext()) {
      int fd = (int) it.next();
      boolean res = (bindSocket(fd, dummyNetwork) == 0);
      DnsLog.i(getName() + ":::NetworkBinding unbindAll Not ClearFromMap fd:" + fd + ", res:" + res);
      unbindOk = unbindOk & res;
      if (!unbindOk) {
        errorRet = -1;
      }
    }
    return errorRet;
  }
  private void resetBinding(Context context) {
    unbindAll();
    unregisterCallback(context);
  }
  /**
   * networkCallback is nulled in finally even when unregistering throws, so the same callback is
   * never unregistered twice.
   */
  private void unregisterCallback(Context context) {
    if (context == null) {
      return;
    }
    try {
      ConnectivityManager cmr =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (networkCallback != null && cmr != null) {
        cmr.unregisterNetworkCallback(networkCallback);
        lastUnregisterTime = System.currentTimeMillis();
        DnsLog.d(getName() + ":::NetworkBinding callback unregistered");
      }
    } catch (Exception e) {
      DnsLog.e(getName() + ":::NetworkBinding unregisterNetworkCallback exception:" + e.getMessage());
    } finally {
      networkCallback = null;
    }
  }

  @Override
  public int initialize(Context context) {
    if (!initReflection()) {
      return -105;
    }
    if (!checkPermission(context)) {
      return -111;
    }
    if (!isSupported()) {
      return -115;
    }
    if (!supportsNetworkType(DeviceUtils.getNetworkTypeCode(context))) {
      return -102;
    }

    if (!setupReceiver(context)) {
      return -112;
    }
    if (!setupSocket(context)) {
      return -113;
    }
    if (!setupBinding(context)) {
      return -114;
    }
    if (!prepareNetwork(context)) {
      return -104;
    }
    return 0;
  }

  @Override
  public Network getNetwork() {
    return boundNetwork;
  }

  public void reset(Context context) {
    netId = 0;
    boundNetwork = null;
    resetBinding(context);
  }
  public abstract boolean setupReceiver(Context context);
  public abstract boolean setupSocket(Context context);
  public abstract boolean setupBinding(Context context);
  public abstract boolean checkAuxNetwork(Context context, Network network);
  public abstract boolean registerCallback(Context context, ConnectivityManager.NetworkCallback callback);
  private boolean prepareNetwork(final Context context) {
    if (context == null) {
      return false;
    }
    final Context appContext = context.getApplicationContext();
    try {
      // This first reset unregisters any callback left from an earlier call and stamps
      // lastUnregisterTime. As a result, re-initialising a binder that still has a live callback
      // always takes the two-attempt path below.
      reset(context);
      int maxRetries = 1;// 尝试次数
      // Example: an unregister 0.5 s ago gives two attempts of 10000 ms each; otherwise there is
      // one attempt of 20000 ms, so the total wait stays near 20 s.
      if (System.currentTimeMillis() - lastUnregisterTime < 2 * 1000L) {// 2s
        maxRetries = 2;
      }
      final int maxOneLoopTimeout = (int) (20 * 1000 / maxRetries);// 20s的总请求提交时间片
      DnsLog.i(getName() + ":::NetworkBinding retryTime:" + maxRetries + ",maxOneLoopTimeout:" + maxOneLoopTimeout);
      while (maxRetries-- > 0) {
        // Each attempt starts clean: tracked fds are unbound and dropped, and the previous
        // attempt's callback is unregistered before a new latch and callback are created.
        reset(context);
        ConnectivityManager cmr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final CountDownLatch latch = new CountDownLatch(1);
        networkCallback = new ConnectivityManager.NetworkCallback() {
          @Override
          public void onAvailable(Network network) {
            super.onAvailable(network);

            // Networks the subclass rejects are ignored, so only an accepted network with a
            // nonzero id releases the latch.
            if (!checkAuxNetwork(appContext, network)) {
              DnsLog.i(getName() + ":::NetworkBinding  checkAuxNetwork failed");
              return;
            }
            int preNetId = netId;
            int newNetId = extractNetId(NetworkBinder.this, network);
            // Only a changed id updates boundNetwork and notifies DnsCacheManager, so a repeated
            // onAvailable for the same network leaves cached entries alone.
            if (netId != newNetId) {
              netId = newNetId;
              boundNetwork = network;
              DnsCacheManager.onNetworkChanged();
            }
            DnsLog.i(getName() + ":::NetworkBinding preNetId:" + preNetId + ", mNetId = " + netId +
                    ", transportType:" + 0);
            if (preNetId != newNetId && newNetId != 0) {
              DnsLog.i(getName() + ":::NetworkBinding rebindAll, preNetId:" + preNetId + ", newNetId:" +
                      newNetId);
              rebindAll(NetworkBinder.this, network);
            }
            try {
              if (netId != 0) {
                latch.countDown();
              }
            } catch (Exception e) {
              DnsLog.e(getName() + ":::NetworkBinding latch countDown exception:" + e.getMessage());
            }
          }

          @Override
          public void onLost(Network network) {
            super.onLost(network);

            if (!checkAuxNetwork(context.getApplicationContext(), network)) {
              DnsLog.i(getName() + ":::NetworkBinding onLost checkAuxNetwork failed");
              return;
            }
            // Clears netId so resolve() stops querying, and unbinds the tracked fds while keeping
            // them in the map for the next onAvailable to rebind; boundNetwork is left as it was.
            netId = 0;
            DnsCacheManager.onNetworkChanged();
            releaseAll(NetworkBinder.this);
            DnsLog.i(getName() + ":::NetworkBinding prepareNetwork NetworkBinding onLost");
          }
        };
        if (cmr != null) {
          boolean res = registerCallback(context, networkCallback);
          DnsLog.i(getName() + ":::NetworkBinding callback request, res:" + res);
          try {
            latch.await(maxOneLoopTimeout, TimeUnit.MILLISECONDS);
          } catch (Exception e) {
            DnsLog.e(getName() + ":::NetworkBinding latch wait exception:" + e.getMessage());
          }
          // On success the callback stays registered, so later onAvailable and onLost events keep
          // updating this binder. When cmr is null the attempt is skipped without waiting.
          if (netId != 0) {
            DnsLog.i(getName() + ":::NetworkBinding callback get netid:" + netId);
            return true;
          }
        }
      }
      DnsLog.i(getName() + ":::NetworkBinding callback has no response");
      reset(context);
    } catch (Exception e) {
      DnsLog.e(getName() + ":::NetworkBinding request exception:" + e.getMessage());
    }
    return false;
  }
  /**
   * Requests a network with internet capability on the given transport through
   * ConnectivityManager.requestNetwork, and always returns true.
   */
  public boolean requestNetwork2(int transportType, Context context, ConnectivityManager.NetworkCallback callback) {
    NetworkRequest networkRequest =
            new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(transportType)
                    .build();
    ConnectivityManager cmr =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    cmr.requestNetwork(networkRequest, callback);
    return true;
  }
  private synchronized int bindAllToNetwork(Network network) {
    Iterator<Integer> it = fdNetIds.keySet().iterator();
    boolean bindOk = true;
    int errorRet = 0;
    while (it.hasNext()) {
      int fd = (int) it.next();
      boolean res = (bindSocket(fd, network) == 0);
      DnsLog.i(getName() + ":::NetworkBinding bindAllToNetwork fd:" + fd + ", mNetId:" + netId +
              ", res:" + res);
      bindOk = bindOk & res;
      if (!bindOk) {
        errorRet = -1;
      }
    }
    return errorRet;
  }

  @Override
  public int bindFd(int fd) {
    int res = bindSocket(fd,boundNetwork);
    fdNetIds.put(fd, netId);
    DnsLog.d(getName() + ":::NetworkBinding bindFdToNetid fd:" + fd + ", mNetId:" + netId +
            ", res:" + res);
    return res;
  }

  @Override
  public int unbindFd(int fd) {
    int res = bindSocket(fd,dummyNetwork);
    DnsLog.i(getName() + ":::NetworkBinding unbindFd fd:" + fd + ", res:" + res);
    fdNetIds.remove(fd);
    return res;
  }

  @Override
  public String[] resolve(String hostName) {
    if (HttpDnsUtils.isIp(hostName)) {
      return new String[]{hostName};
    }
    InetAddress[] addresses = null;
    try {
      if (netId > 0) {
        Class<?>[] params = {String.class, int.class};
        Method invokeMethod = InetAddress.class.getMethod("getAllByNameOnNet", params);
        addresses = (InetAddress[]) invokeMethod.invoke(null, hostName, netId);
      }
    } catch (Throwable e) {
      DnsLog.d("dns exception:" + e.getMessage());
    }

    if (addresses == null) {
      addresses = new InetAddress[0];
    }
    String[] ips = new String[addresses.length];
    for (int i = 0; i < addresses.length; i++) {
      ips[i] = addresses[i].getHostAddress();
      DnsLog.d("dns resolve:" + hostName + " to " + addresses[i].getHostAddress());
    }
    return ips;
  }

  /**
   * Returns 0 when reflection is missing or the read fails, and callers treat 0 as no network.
   */
  private int readNetId(Object network) {
    if (netIdField == null) {
      return 0;
    }
    int id = 0;
    try {
      id = netIdField.getInt(network);
    } catch (Exception e) {
      DnsLog.e(getName() + ":::NetworkBinding getNetId exception:" + e.getMessage());
    }
    return id;
  }

  /**
   * Results: 0 when bound, -105 without reflection, -1 for an fd below 1 or an exception, -103 for
   * a null network. The raw int is wrapped in a FileDescriptor by writing its descriptor field.
   */
  private int bindSocket(int fd, Network network) {
    if (descriptorField == null) {
      return -105;
    }
    try {
      if (fd <= 0) {
        DnsLog.e(getName() + ":::NetworkBinding fd:" + fd + ", bindSocketToNetwork fd less than " +
                "1");
        return -1;
      }
      if (network != null) {
        FileDescriptor fileDescriptor = new FileDescriptor();
        descriptorField.setInt(fileDescriptor, fd);
        network.bindSocket(fileDescriptor);
        return 0;
      }
      return -103;
    } catch (Exception e) {
      DnsLog.e(getName() + ":::NetworkBinding fd:" + fd + ", bindSocketToNetwork:" + network +
              ", exception:" + e.getMessage());
    }
    return -1;
  }

  /**
   * Static bridges that let the anonymous callback and other classes reach a given binder's
   * private instance operations.
   */
  public static int releaseAll(NetworkBinder resolver) {
    return resolver.unbindAllFds();
  }

  public static int rebindAll(NetworkBinder resolver, Network network) {
    return resolver.bindAllToNetwork(network);
  }

  public static int extractNetId(NetworkBinder resolver, Object network) {
    return resolver.readNetId(network);
  }

  public static Network setBoundNetwork(NetworkBinder resolver, Network network) {
    resolver.boundNetwork = network;
    return network;
  }
}
